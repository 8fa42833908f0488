package com.melvivio.nfilter;

import android.os.AsyncTask;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.melvivio.nfilter.util.DebugLogger;

public class XmlParseTask extends AsyncTask<String, Integer, String> {
	//AsyncTask<Param,Progress,Result> 로 3개이 파라미터를 받는다.
	//Param이 doInBackground(...)호출시 전달되는 파라미터 객체타입이며
	//Progress는 doInBackground에서 백그라운드 작업 도중 진행상황을 표시할때 사용되는 파라미터 객체타입이며
	//Result는 백그라운드 작업이 끝난후 리턴값의 객체타입이다.
	
	private String result;
	
	private int timeoutInMilli = 300000; // default
	
	public String getResult() {
		return result;
	}

	public XmlParseTask() {
	}

	@Override
	public void onCancelled() {
		// 쓰레드 작업이 성공적으로 취소되어 종료된후 호출.
		super.onCancelled();
	}
	
	@Override
	public String doInBackground(String... params) {
		//작업 쓰레드에서 호출되는 메소드이다.
		if(params.length == 0)
			return ""; 
		
		String ret = "";
		
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// keep the parser's own defaults when it does not know these features
			}
			ElementTextHandler etHandler = new ElementTextHandler();
			xr.setContentHandler(etHandler);

			String paramUrl = params[0];
			HttpStreamFetcher fetcher = new HttpStreamFetcher();
			fetcher.setTimeoutMillis(timeoutInMilli);
			InputStream xml = fetcher.fetchStream(paramUrl);
			xr.parse(new InputSource(xml));

			setResult(etHandler.getElementText());
			
			ret = etHandler.getElementText().toString();

		} catch (SecurityException e) {
			DebugLogger.log(KeypadStrategy.unscramble(""), XorStringDecoder.decode("") + e);
			setResult("");
		}	catch (Exception e) {
			DebugLogger.log(KeypadStrategy.unscramble(""), XorStringDecoder.decode("") + e);
			setResult("");
		}
		
		DebugLogger.log(KeypadStrategy.unscramble(""), XorStringDecoder.decode("") + ret);
		return ret;
	}

	@Override
	public void onPostExecute(String result) {
		/*
		 doInBackground(...)의 작업이 끝나면 호출된다. 
		 doInBackground(...)의 리턴값을 파라미터로 받는다
		 해당 메소드는 UI 쓰레드에서 호출된다.
		 */
		super.onPostExecute(result);
	}

	@Override
	public void onPreExecute() {
		/*AsyncTask를 상속받고 AsyncTask.execute(...)를 호출하면 바로 실행된다.
		 doInBackground(...)이 실행되기 전에 호출되어 UI작업을 할 수 있다.
		 */
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		//doInBackground(...)에서 파라미터로 방송된것을 받아와서 백그라운드 작업중에 UI작업을 진행한다.
		super.onProgressUpdate(values);
	}

	public void setResult(String result) {
		this.result = result;
	}
}
