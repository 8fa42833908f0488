/*
 * Builds and rearranges a keypad screen inside the host Activity. Views are found by resource name
 * through getIdentifier. Callers set the public fields as configuration, then call initViews once.
 * It looks up and caches the views, and applies colors, text, images, input-field modes and the
 * read-only behaviour. After that, expand, collapse, applyLargeLayout, applySmallLayout,
 * resetLayout, showCompact and applyTitleLayout move those cached views around, so initViews must
 * run before them. Small helpers read a view's LinearLayout.LayoutParams, change margins or size,
 * and write them back. Size specs are split strings whose numeric parts become dp-based sizes.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.lang.reflect.Method;

/**
 * Each instance is tied to one Activity and one package name. View references live in its fields,
 * so an instance serves a single keypad screen.
 */
public class InputLayoutManager {
	/**
	 * Source of findViewById, getResources, getSystemService and the window manager for every
	 * lookup in this class.
	 */
	private Activity activity = null;
	/**
	 * Package passed to every getIdentifier call, so resource names resolve against this package
	 * rather than a library's.
	 */
	private String packageName = "";
		
	public EditText editText;
	/**
	 * Looked up only when dualInput is set. Every layout branch that touches it is guarded by
	 * dualInput, since it stays null otherwise.
	 */
	public EditText secondEditText = null;
	
	public ImageButton leftButton = null;
	public ImageButton rightButton = null;
	
	public TextView titleView = null;
	/**
	 * Parsed with Color.parseColor in initViews, which throws IllegalArgumentException for a
	 * string it cannot parse.
	 */
	public String titleColor = null;
	/**
	 * Applied only when nonzero, together with titleSizeUnit as the TypedValue unit argument of
	 * setTextSize(int, float).
	 */
	public int titleSize = 0;
	public int titleSizeUnit = 0;

	/**
	 * Stays null unless messageText is non-empty at initViews time, which is why each layout
	 * method null-checks it.
	 */
	public TextView messageView = null;
	public String messageText = null;
	public String messageColor = null;
	/**
	 * Treated as pixels, since initViews applies it with TypedValue.COMPLEX_UNIT_PX, and only when
	 * nonzero.
	 */
	public int messageSize;
	
	/**
	 * When non-empty, initViews shows the footer view with this text and centers the contents of
	 * bottomLayout.
	 */
	public String footerText = null;
	
	/**
	 * These layout references are all filled by initViews. topLayout also serves as its "already
	 * initialised" marker.
	 */
	private RelativeLayout rootLayout = null;
	private LinearLayout contentLayout = null;
	private LinearLayout headerLayout = null;
	private LinearLayout topLayout = null;
	private LinearLayout inputLayout = null;
	private LinearLayout buttonLayout = null;
	private LinearLayout bottomLayout = null;
	private LinearLayout bottomRowLayout = null;
	
	public boolean dualInput = false;	// 입력창을 2개 생성할 것인지 여부
	private ImageView iconView = null;	// 두 입력창 사이에 표시되는 이미지뷰. dualInput 모드에서만 사용함
	
	public boolean disabled = false;	// true면 레이아웃 여백/크기 조정을 하지 않음
	
	/**
	 * When non-empty, initViews paints the root with it and zeroes the main layout's top margin.
	 * applyTitleLayout then switches the root to transparent whenever it is non-null.
	 */
	public String backgroundColor = null;	// 배경색
	public String panelColor = null;	// set by NFilterChar; no view of this layout takes it
	/**
	 * Split into parts in initViews. Part 0 is the image resource. Part 1 is parsed as one integer
	 * used for both top and bottom margin. Part 2 is a color parsed with Color.parseColor. Parts 3
	 * and 4 name button images.
	 */
	public String imageSpec = null;			// 보안키패드 이미지 지정자 (배경이미지, 배경위아래여백, 색상코드, 좌측버튼이미지, 우측버튼이미지)
	/**
	 * Drawable name for bottomLayout's background. When imageSpec is also given, this background
	 * is cleared again right after being set.
	 */
	public String backgroundImage = null;	// 보안키패드 배경 이미지
	
	/**
	 * Consulted by initViews only when imageSpec is empty, and it makes setBottomHeight a no-op.
	 */
	public boolean hasImage = false;	// 배경으로 이미지를 사용할 것인지 여부
	public boolean mirrored = false;	// 좌우 버튼 마진을 반대로 적용할지 여부
	public boolean hasBitmap = false;	// 메모리상에서 생성된 비트맵 객체를 사용할 것인지 여부
	public Bitmap backgroundBitmap = null;		// 배경 비트맵 (hasImage, hasBitmap이 true일 때 사용됨)

	/**
	 * Sized from inputCount in the prefix mode or from idCount in the indexed mode. It stays null
	 * in single-field mode.
	 */
	public EditText[] inputFields = null;	// 입력 id가 지정된 경우 개별 입력창 객체들
	/**
	 * Passed to TextView.setTextSize(float), so it is read in scaled pixels, and only when
	 * nonzero.
	 */
	public int inputTextSize = 0;	// 입력창 문자열 크기 조절
	/**
	 * Pixel height that, when nonzero, overrides the height argument of setInputLayout. This
	 * applies only while sizeSpec is null.
	 */
	public int inputHeight = 0;	// 입력창 높이 조절
	/**
	 * Applied only when different from Gravity.LEFT, so LEFT leaves the gravity the layout XML
	 * gave the field.
	 */
	public int inputGravity = Gravity.LEFT;	// 입력창 텍스트 정렬 여부
	public String inputIdPrefix = "";	// input-id제공된 경우 입력 필드 id의 prefix 가 설정되며 필요에 따라 사용됨
	public int inputCount = 0;	// input-id제공된 경우 생성된 입력필드의 갯수
	public String indexedPrefix = "";	//  indexed input-id제공된 경우 입력 필드 id의 prefix 가 설정되며 필요에 따라 사용됨
	public int idCount = 0;	// indexed id의 개수를 저장
	/**
	 * Each entry is one-based and turned into a zero-based id suffix by subtracting 1. The array
	 * must hold at least idCount entries.
	 */
	public int[] inputIndices = null;	// indexed id의 번호(1부터 시작)를 저장
	
	/**
	 * False makes the fields unfocusable with InputType.TYPE_NULL. True keeps them focusable but
	 * not clickable, hides the soft keyboard on setup and on each touch, and may suppress the
	 * selection action mode.
	 */
	public boolean readOnly = false;

	/**
	 * Copied from the header layout's tag in initViews. resetLayout and showCompact compare it to
	 * choose whether to adjust margins.
	 */
	private String layoutMode = "";		// layout 종류 (header 레이아웃의 tag 값)
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper, normally the UI thread.
	 */
	Handler handler = new Handler();	// 입력창(텍스트뷰)이 생성되었을 때 키보드 Hide를 위한 UI객체
	

	/**
	 * Sizes leftButton as two dp parts, width then height. It is filled lazily by initSizeSpecs,
	 * applyLargeLayout or applyTitleLayout only while it is null or empty.
	 */
	public String widthSpec = null;
	/**
	 * Sizes rightButton the same way, with two dp parts for width and height, and is filled lazily
	 * under the same empty-only rule as widthSpec.
	 */
	public String heightSpec = null;
	/**
	 * Three dp parts for the input field: width, height and bottom margin. When set, it replaces
	 * any height passed to setInputLayout.
	 */
	public String sizeSpec = null;
	
	/**
	 * Taken from the default display. Comparisons with DisplayMetrics.DENSITY_MEDIUM pick
	 * alternative margins and spec values.
	 */
	public int densityDpi = 0;
	/**
	 * The side-panel values take effect only when this width is positive and isNormalScreen is
	 * true. initViews then gives the root FrameLayout params with these margins and gravity.
	 */
	public int sidePanelWidth = 0;
	public int sidePanelLeftMargin = 0;
	public int sidePanelRightMargin = 0;
	public int sidePanelGravity = Gravity.CENTER_HORIZONTAL;
	/**
	 * True only when the configuration's screen-size class is XLARGE.
	 */
	private boolean isNormalScreen = false;
	
	/**
	 * Raises the 100-pixel floor that applyLargeLayout and applySmallLayout use for the bottom
	 * area height; smaller values have no effect.
	 */
	public int minHeight = 0;
	
	/**
	 * Captured once in initViews before any layout call changes the margin. applyLargeLayout
	 * doubles this base rather than the current value, so repeated calls do not compound.
	 */
	private int topMarginBase = 0;	// bottomRowLayout의 기본 상단 margin값 저장
	/**
	 * Title text size in pixels, read in initViews before titleSize is applied. applyLargeLayout
	 * scales from this XML size, not from the configured one.
	 */
	private float textSizeBase = 0;
	
	/**
	 * Together with fullscreenMode, selects the icon-and-offset branches in applyLargeLayout and
	 * applySmallLayout. applySmallLayout checks compactMode first, so it wins when both are set.
	 */
	public boolean compactMode = false;
	public boolean fullscreenMode = false;
	
	
	public InputLayoutManager(Context context, String packageName){
		// The cast throws ClassCastException unless the context is an Activity. Everything later
		// relies on Activity-only calls such as findViewById.
		this.activity = (Activity) context;
		this.packageName = packageName;
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		densityDpi = metrics.densityDpi;
		
		// Masks out the size bits of screenLayout and compares them with the XLARGE size class.
		isNormalScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * XOR 방식으로 인코딩된 문자열을 복원<br>
	 * 
	 * @param s 인코딩된 문자열<br>
	 * @return 복원된 문자열<br>
	 */
	public static String decodeString(String s){
		// Works from the last character backwards in pairs. The character at the current index is
		// XORed with 0x32 and the one before it with 0x6c. For length 5, indexes 4, 2 and 0 use
		// 0x32 and indexes 3 and 1 use 0x6c. The pattern is anchored to the end of the string, not
		// its start.
		int length = s.length();
		char[] chars = new char[length];
		int i = length - 1;
		while(i >= 0){
			char charAt = s.charAt(i);
			int next = i - 1;
			chars[i] = (char) (charAt ^ 0x32);
			// With an odd length, the walk ends on index 0 with no partner, so the loop breaks
			// before reading index -1.
			if(next < 0){
				break;
			}
			i = next - 1;
			chars[next] = (char) (s.charAt(next) ^ 0x6c);
		}
		return new String(chars);
	}


	/**
	 * INPUT_LAYOUT(입력창 레이아웃)의 Top(상)마진 설정함수<br>
	 * 
	 * @param topmargin	상마진 (-1이면 유지)<br>
	 */
	private void setInputTopMargin(int topmargin){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
		// Writing the params back with setLayoutParams is what requests a new layout pass;
		// changing the object alone would not re-measure the view.
		params.topMargin = ( topmargin == -1 ? params.topMargin : topmargin );
		inputLayout.setLayoutParams(params);
	}

	/**
	 * TITLE_LAYOUT(타이틀 레이아웃)의 Top(상)/Bottom(하)마진 설정함수<br>
	 * 
	 * @param topmargin	상마진 <br>
	 * @param bottommargin	하마진 <br>
	 */
	private void setTitleMargins(int topmargin, int bottommargin){
		// Unlike most helpers here, both margins are applied as given, with no -1 keep rule.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		params.topMargin = topmargin;
		params.bottomMargin = bottommargin;
		titleView.setLayoutParams(params);
	}

	/**
	 * 버튼 사이즈 명세값(widthSpec, heightSpec)이 비어있으면 세로길이를 기준으로 기본값을 설정하는 함수<br>
	 * 
	 * @param height 창 세로길이<br>
	 */
	private void initSizeSpecs(int height){
		// Fills only specs that are null or empty, so caller-supplied values survive. Each filled
		// part is height/1.5 in pixels, converted through NFilterUtils.pxToDp and truncated. For
		// example, height 300 gives 200 px before conversion.
		if(widthSpec == null || widthSpec.equals("")){
			widthSpec = decodeString("")+ (int)(NFilterUtils.pxToDp((int)(height/1.5), activity.getApplicationContext()));
		}
		if(heightSpec == null || heightSpec.equals("")){
			heightSpec = decodeString("")+ (int)(NFilterUtils.pxToDp((int)(height/1.5), activity.getApplicationContext()));
		}
	}



	/**
	 * 우측버튼(이미지버튼)의 좌우 마진 및 크기 설정함수<br>
	 * 
	 * heightSpec이 지정된 경우 이를 기준으로 버튼 크기를 설정함<br>
	 * 
	 * @param leftmargin	좌 마진값<br>
	 * @param rightmargin	우 마진값<br>
	 */
	private void setButtonMargins(int leftmargin, int rightmargin){
		// Margins are applied as given. Width and height change only through heightSpec, so with a
		// null heightSpec the button keeps its current size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
		params.leftMargin = leftmargin;
		params.rightMargin = rightmargin;

		if(heightSpec != null){
			DebugLogger.log(decodeString(""), decodeString("")+heightSpec);
			
			// The code reads ret[0] and ret[1] directly, so heightSpec must split into at least
			// two parts. Each non-empty part must parse as an int, otherwise parseInt throws here.
			String[] ret = heightSpec.split(decodeString(""));
			
			// An empty part keeps the current dimension. For example, parts "48" and "" set the
			// width from 48 dp and leave the height unchanged.
			if(ret[0] != null && !ret[0].equals("")){
				params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[0]), activity.getApplicationContext());
			}
	
			if(ret[1] != null && !ret[1].equals("")){
				params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[1]), activity.getApplicationContext());
			}
		}
		
		rightButton.setLayoutParams(params);
	}


	/**
	 * 입력창의 Top(상)/Left(좌)/Right(우)마진 및 크기 설정함수<br>
	 * 
	 * sizeSpec이 지정된 경우 이를 기준으로 크기와 하마진을 설정함<br>
	 * 
	 * @param v			입력창(에딧텍스트객체) <br>
	 * @param height 	창 세로길이 (-1이면 유지)<br>
	 * @param topmargin	상마진 (-1이면 유지)<br>
	 * @param leftmargin	좌마진 (-1이면 유지)<br>
	 * @param rightmargin	우마진 (-1이면 유지)<br>
	 */
	private void setInputLayout(EditText v, int height, int topmargin, int leftmargin, int rightmargin){
		// Each margin argument of -1 keeps the current margin. Height has three sources in order:
		// sizeSpec when set, else inputHeight when nonzero, else the height argument unless it is
		// -1.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = ( topmargin == -1 ? params.topMargin : topmargin );
		params.leftMargin = ( leftmargin == -1 ? params.leftMargin : leftmargin);
		params.rightMargin = ( rightmargin == -1 ? params.rightMargin : rightmargin);
		
		if(sizeSpec != null){
			DebugLogger.log(decodeString(""), decodeString("")+sizeSpec);
			// The code reads parts 0 to 2, so sizeSpec must split into at least three integer
			// parts. Each part goes through NFilterUtils.dpToPx.
			String[] ret = sizeSpec.split(decodeString(""));

			if(ret[0] != null){
				params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[0]), activity.getApplicationContext());
			}

			if(ret[1] != null){
				params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[1]), activity.getApplicationContext());
			}
			
			if(ret[2] != null){
				params.bottomMargin = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[2]), activity.getApplicationContext());
			}
		} else {
			if(inputHeight != 0){
				params.height = inputHeight;
			} else {
				// Dividing by 1 leaves the value unchanged. A height of -1 keeps the current
				// height, which collapse relies on in its dual-input branch.
				params.height = height/1 == -1 ? params.height : height/1;
			}
		}

		v.setLayoutParams(params);
	}


	/**
	 * 아이콘(표시전용 이미지뷰)을 표시하고 좌우 마진을 지정<br>
	 * 
	 * @param resname 리소스명 <br>
	 * @param leftmargin 좌 마진 값 (-1이면 유지)<br>
	 * @param rightmargin 우 마진 값 (-1이면 유지)<br>
	 */
	private void showIcon(String resname, int leftmargin, int rightmargin){
		// The local iconView shadows the field, so this lookup never changes the field used by
		// setIconTopMargin.
		ImageView iconView = (ImageView) activity.findViewById(activity.getResources().getIdentifier(resname, decodeString(""), packageName));
		
		if(iconView != null){
			// The margins are changed on the existing params object and the view is made visible.
			// A missing resource only produces a log entry.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			params.leftMargin = ( leftmargin == -1 ? params.leftMargin : leftmargin );
			params.rightMargin = ( rightmargin == -1 ? params.rightMargin : rightmargin );
			iconView.setVisibility(View.VISIBLE);
		} else {
			DebugLogger.log(decodeString(""), decodeString("")+resname);
		}
	}

	/**
	 * 아이콘뷰 상마진 설정<br>
	 * 
	 * dualInput시(입력창 두개생성) 아이콘의 마진변경에 사용됨<br>
	 * 
	 * @param v	이미지뷰(iconView) <br>
	 * @param topmargin 상 마진 값 (-1이면 유지)<br>
	 */
	private void setIconTopMargin(ImageView v, int topmargin){
		// Callers pass the iconView field, which initViews assigns only in dualInput mode. Every
		// call site sits inside a dualInput branch for that reason.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.topMargin = ( topmargin == -1 ? params.topMargin : topmargin );
		v.setLayoutParams(params);
	}
	
	/**
	 * 하단 버튼행 레이아웃 상마진 설정<br>
	 * 
	 * @param topmargin 상 마진 값 (-1이면 유지)<br>
	 */
	private void setBottomRowTopMargin(int topmargin){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomRowLayout.getLayoutParams();
		params.topMargin = ( topmargin == -1 ? params.topMargin : topmargin );
		bottomRowLayout.setLayoutParams(params);
	}
	
	/**
	 * 하단 레이아웃 영역 세로길이 변경<br>
	 * 
	 * hasImage인 경우에는 변경하지 않음<br>
	 * 
	 * @param height	 세로길이 <br>
	 */
	private void setBottomHeight(int height){
		// With hasImage, initViews has already hidden bottomLayout in favour of the image layout,
		// so resizing it is skipped.
		if(hasImage)	return;
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
		params.height = height;
		bottomLayout.setLayoutParams(params);
	}
	
	/**
	 * 좌측버튼(이미지버튼) 마진 및 크기 설정<br>
	 * 
	 * widthSpec이 지정된 경우 이를 기준으로 버튼 크기를 설정함<br>
	 * 
	 * @param leftmargin 좌측 마진 값<br>
	 * @param rightmargin 우측 마진 값<br>
	 */
	private void setLeftButtonMargins(int leftmargin, int rightmargin){
		// Mirrors setButtonMargins but sizes leftButton from widthSpec. That spec must also split
		// into at least two integer parts.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
		params.leftMargin = leftmargin;
		params.rightMargin = rightmargin;

		if(widthSpec != null){
			DebugLogger.log(decodeString(""), decodeString("")+widthSpec);
			
			String[] ret = widthSpec.split(decodeString(""));
			
			if(ret[0] != null && !ret[0].equals("")){
				params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[0]), activity.getApplicationContext());
			}

			if(ret[1] != null && !ret[1].equals("")){
				params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(ret[1]), activity.getApplicationContext());
			}
		}
		
		leftButton.setLayoutParams(params);
	}

	

	/**
	 * 상단 레이아웃을 표시하고 입력창/버튼 배치를 확장하는 레이아웃 변경<br>
	 * 
	 * @param height 세로길이
	 */
	public void expand(int height){
		// Shows the top area and stacks the inputs vertically. The button row is vertical for one
		// field and horizontal for two. Visibility and orientation change even when disabled; only
		// margins and sizes are skipped.
		DebugLogger.log(decodeString(""), decodeString("")+height);
		
		topLayout.setVisibility(View.VISIBLE);
		
		if(messageView != null){
			messageView.setVisibility(View.VISIBLE);
		}
		
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		
		if(!dualInput){
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		if(!disabled){
			// For example, height 150 gives a 30 px top margin for the bottom row and a 100 px
			// input height, unless sizeSpec or inputHeight override it.
			setBottomRowTopMargin(height/5);
			
			if(!dualInput){
				setInputLayout(editText, (int)(height/1.5), 15, 40, 40);
			} else {
				setInputLayout(editText, (int)(height/1.5), 15, 30, 5);
				setInputLayout(secondEditText, (int)(height/1.5), 15, 5, 30);
				
				setIconTopMargin(iconView, 10);
			}
			
			// Mirroring swaps which side of each button gets the wide 80 margin.
			if(mirrored){	
				setLeftButtonMargins(5, 80);
				setButtonMargins(80, 5);
			} else {
				setLeftButtonMargins(80, 5);
				setButtonMargins(5, 80);
			}
	
			// Specs are filled after the button calls above. On the first expand with empty specs,
			// the buttons keep their size, and the new values apply from the next sizing call.
			initSizeSpecs(height);
		}
	}


	/**
	 * 상단 레이아웃을 숨기고 입력창/버튼을 가로로 배치하는 레이아웃 변경<br>
	 */
	public void collapse(){
		// Hides the top area and message, and lays the inputs and buttons out in centred
		// horizontal rows. Margins are set only when not disabled.
		DebugLogger.log(decodeString(""), decodeString(""));

		topLayout.setVisibility(View.GONE);

		if(messageView != null){
			messageView.setVisibility(View.GONE);
		}
		
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputLayout.setGravity(Gravity.CENTER_VERTICAL);

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

		if(!disabled){
			setInputTopMargin(15);
			setBottomRowTopMargin(0);
			
			if(!dualInput){
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
				layoutParam.topMargin = 15;
				inputLayout.setLayoutParams(layoutParam);

				// The single field's margins are set directly rather than through setInputLayout,
				// so its size and any sizeSpec are left untouched.
				LinearLayout.LayoutParams editParam = (LinearLayout.LayoutParams) editText.getLayoutParams();
				editParam.leftMargin = 10;
				editParam.rightMargin = 0;
				editParam.topMargin = 0;
				editText.setLayoutParams(editParam);

				LinearLayout.LayoutParams buttonParam = (LinearLayout.LayoutParams) bottomRowLayout.getLayoutParams();
				buttonParam.topMargin = 0;
				bottomRowLayout.setLayoutParams(buttonParam);
			} else {
				// Passing -1 as height keeps each field's current height while setting the facing
				// margins between them.
				setInputLayout(editText, -1, 0, 0, 5);
				setInputLayout(secondEditText, -1, 0, 5, 0);
				setIconTopMargin(iconView, 0);
			}

			// Button margins here ignore mirrored, since both sides are equal.
			setButtonMargins(5, 5);
			setLeftButtonMargins(5, 5);
		}
	}


	/**
	 * 대형화면용 레이아웃 변경<br>
	 * 
	 * @param height 세로길이
	 */
	public void applyLargeLayout(int height){
		// Moves the message gravity first, so that change happens even when disabled makes the
		// method return early.
		DebugLogger.log(decodeString(""), decodeString("")+height);

		// 메시지 텍스트 정렬변경
		if(messageView != null){
			messageView.setGravity(Gravity.NO_GRAVITY);
		}
		
		if(disabled){
			return;
		}

		
		// 입력창 세로길이 설정
		int bottomHeight = ((int)(height*0.7f));
		// 하단 레이아웃 세로길이 설정(최소 100)

		int minHeight = (int)(100);
		if(this.minHeight > minHeight){
			minHeight = this.minHeight;
		}

		setBottomHeight(minHeight);
		
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		if(!dualInput){
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		// Compact and fullscreen share one branch here: the icon is shown and the field gets a
		// wide right margin. The icon's left margin is 150 at medium density and 300 otherwise.
		if(!compactMode && !fullscreenMode){
			if(dualInput){
				setInputLayout(editText, bottomHeight, 0, 100, 10);
				setInputLayout(secondEditText, bottomHeight, 0, 10, 100);
				setIconTopMargin(iconView, 0);
			} else {
				if(NFilterUtils.isTablet(activity.getApplicationContext())){
					setInputLayout(editText, bottomHeight/2, -1, 100, 100);
				} else {
					setInputLayout(editText, (int)(height*0.5), -1, 100, 100);
				}
			}
		} else {
			// 아이콘 표시 및 위치지정
			showIcon(decodeString(""), (densityDpi == DisplayMetrics.DENSITY_MEDIUM ? 150 : 300), 20);

			// 입력창 길이 및 마진 변경(컴팩트/전체화면 모드 사용시)
			setInputLayout(editText, -1, 0, 30, 290);
		}

		setTitleMargins(50, 50);

		if(densityDpi != DisplayMetrics.DENSITY_MEDIUM){
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX. Scaling textSizeBase by 1.5 keeps repeated
			// calls at the same size.
			titleView.setTextSize(0, (int) (textSizeBase*1.5));
			setBottomRowTopMargin(topMarginBase*2);
			
			// measure(0, 0) passes UNSPECIFIED specs, so the buttons report their natural size
			// before layout. The empty-only specs are built from the measured width and half the
			// measured height.
			leftButton.measure(0, 0);
			rightButton.measure(0, 0);

			if(widthSpec == null || widthSpec.equals("")){
				widthSpec = leftButton.getMeasuredWidth() + decodeString("") +leftButton.getMeasuredHeight()/2;
			}

			if(heightSpec == null || heightSpec.equals("")){
				heightSpec = rightButton.getMeasuredWidth() + decodeString("") +rightButton.getMeasuredHeight()/2;
			}
		}

		// mirrored 설정 시 좌우 버튼 마진을 반대로 적용
		if(mirrored){
			setLeftButtonMargins(10, 100);
			setButtonMargins(100, 10);
		} else {
			setLeftButtonMargins(100, 10);
			setButtonMargins(10, 100);
		}
	}

	/**
	 * 소형화면용 레이아웃 변경<br>
	 * 
	 * @param height 세로길이
	 */
	public void applySmallLayout(int height){
		// Follows the same pattern as applyLargeLayout, with a fixed 0.7 height factor. For
		// example, height 100 gives a 70 px field. The branches differ in which side gets the
		// 500-pixel offset.
		DebugLogger.log(decodeString(""), decodeString("")+height);

		// 메시지 텍스트 정렬변경
		if(messageView != null){
			messageView.setGravity(Gravity.CLIP_VERTICAL);
		}
		
		
		if(disabled){
			return;
		}

		
		// 하단 레이아웃 세로길이 설정(최소 100)
		int minHeight = (int)(100);
		if(this.minHeight > minHeight){
			minHeight = this.minHeight;
		}

		setBottomHeight(minHeight);

		inputLayout.setOrientation(LinearLayout.VERTICAL);
		if(!dualInput){
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		// compactMode is checked before fullscreenMode. Compact puts the icon's big margin on the
		// left and the field's on the right, and fullscreen does the reverse.
		if(compactMode){
			// 아이콘 표시 및 위치지정
			showIcon(decodeString(""), 500, 1);

			// 입력창 길이 및 마진 변경(컴팩트모드 사용시)
			setInputLayout(editText, (int)(height*0.7), 0, 40, 500);
		} else if(!fullscreenMode){
			if(dualInput){
				setInputLayout(editText, (int)(height*0.7), 0, 200, 10);
				setInputLayout(secondEditText, (int)(height*0.7), 0, 10, 200);
				setIconTopMargin(iconView, 0);
			} else {
				setInputLayout(editText, (int)(height*0.7), 0, 200, 200);
			}
		} else {
			// 아이콘 표시 및 위치지정
			showIcon(decodeString(""), 1, 500);

			// 입력창 길이 및 마진 변경(전체화면 모드 사용시)
			setInputLayout(editText, (int)(height*0.7), 0, 500, 40);
		}

		setTitleMargins(25, 25);

		// mirrored 설정 시 좌우 버튼 마진을 반대로 적용
		if(mirrored){
			setLeftButtonMargins(10, 300);
			setButtonMargins(300, 10);
		} else {
			setLeftButtonMargins(300, 10);
			setButtonMargins(10, 300);
		}
	}

	
	/**
	 * 레이아웃 원상복구 처리<br>
	 * 
	 */
	public void resetLayout(){
		// Restores only orientations and, for one layoutMode, the input area's top margin. Margins
		// and sizes set by earlier layout calls stay as they are.
		DebugLogger.log(decodeString(""), decodeString(""));

		// 메시지 텍스트 정렬변경
		if(messageView != null){
			messageView.setGravity(Gravity.CLIP_VERTICAL);
		}
		
		
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		if(!dualInput){
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		// The margin change needs both !disabled and a header tag matching the compared layout
		// mode.
		if(!disabled && layoutMode.equals(decodeString(""))){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
			params.topMargin = 2;
			inputLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * 컴팩트(Compact)모드 레이아웃 변경<br>
	 * 
	 * @param height 세로길이
	 */
	public void showCompact(int height){
		// Hides the bottom background area and applies 40/5 button margins, with mirrored swapping
		// the sides. It fills empty size specs from height.
		DebugLogger.log(decodeString(""), decodeString("")+height);

		// 하단 백그라운드 객체 숨김처리
		bottomLayout.setVisibility(View.GONE);

		// 메시지 텍스트 정렬변경
		if(messageView != null){
			messageView.setGravity(Gravity.NO_GRAVITY);
		}

		inputLayout.setOrientation(LinearLayout.VERTICAL);
		if(!dualInput){
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		if(!disabled){
			if(mirrored){
				setLeftButtonMargins(5, 40);
				setButtonMargins(40, 5);
			} else {
				setLeftButtonMargins(40, 5);
				setButtonMargins(5, 40);
			}

			initSizeSpecs(height);

			// Only the matching layout mode gets the field and bottom-row adjustments. Within it,
			// the later setBottomRowTopMargin and setInputLayout calls set the final margins.
			if(layoutMode.equals(decodeString(""))){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
				params.topMargin = 5;
				editText.setLayoutParams(params);
				
				params = (LinearLayout.LayoutParams) bottomRowLayout.getLayoutParams();
				params.topMargin = 5;
				bottomRowLayout.setLayoutParams(params);

				setBottomRowTopMargin(height/5);

				if(!dualInput){
					setInputLayout(editText, (int)(height/1.5), 15, 40, 40);
				} else {
					setInputLayout(editText, (int)(height/1.5), 15, 30, 5);
					setInputLayout(secondEditText, (int)(height/1.5), 15, 5, 30);
					
					setIconTopMargin(iconView, 10);
				}
			}
		}
	}
	
	/**
	 * Float형(제목 있는)키패드 레이아웃 변경<br>
	 * 
	 * @param titletext 타이틀 설정값
	 * @param height 세로길이
	 * @param top 컨텐츠 레이아웃 하단이 위치할 y좌표
	 */
	public void applyTitleLayout(String titletext, int height, final int top){
		// Turns the screen into a floating titled panel. The input and button rows go horizontal
		// with white backgrounds, and the bottom area is hidden. top is the y position where the
		// content panel's bottom edge should sit.
		DebugLogger.log(decodeString(""), decodeString("")+height);

		if(messageView != null){
			messageView.setGravity(Gravity.CLIP_VERTICAL);
		}
		
		if(!disabled){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			params.topMargin = 0;
			params.bottomMargin = 10;
			titleView.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) editText.getLayoutParams();
			params.topMargin = 10;
			// Both bottom margins follow the same test. They are 20 when titletext equals the
			// decoded marker and 10 otherwise. The 1:2 weights split the leftover space between
			// field and button row.
			params.bottomMargin = titletext.equals(decodeString("")) ? 20 : 10;
			params.weight = 1.0f;
			editText.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) bottomRowLayout.getLayoutParams();
			params.topMargin = 10;
			params.bottomMargin = !titletext.equals(decodeString("")) ? 10 : 20;
			params.weight = 2.0f;
			bottomRowLayout.setLayoutParams(params);
			
			// The field is measured unconstrained so that empty button specs can be built from its
			// natural height. The full height is used at medium density and half of it otherwise.
			editText.measure(0, 0);

			if(widthSpec == null || widthSpec.equals("")){
				widthSpec = (decodeString(""));
				widthSpec += (densityDpi == DisplayMetrics.DENSITY_MEDIUM) ? ""+editText.getMeasuredHeight() : ""+editText.getMeasuredHeight()/2;
			}

			if(heightSpec == null || heightSpec.equals("")){
				heightSpec = (decodeString(""));
				heightSpec += (densityDpi == DisplayMetrics.DENSITY_MEDIUM) ? ""+editText.getMeasuredHeight() : ""+editText.getMeasuredHeight()/2;
			}
			
			setButtonMargins(10, 10);
			setLeftButtonMargins(10, 10);

			// Posting defers this work until after layout, when contentLayout.getHeight() is real.
			// For top 1200, a 50 px status bar and a 300 px content height, the top margin is 850.
			contentLayout.post(new Runnable() {
				@Override
				public void run() {
					contentLayout.postInvalidate();
					rootLayout.postInvalidate();
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = top - NFilterUtils.getStatusBarHeight(activity) - contentLayout.getHeight();
					contentLayout.setLayoutParams(params);
					// 컨텐츠 보여줌
					contentLayout.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.VISIBLE);
				}
	    	});
		}
		
		// 상단 레이아웃 배경 설정
		topLayout.setBackgroundResource(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		
		if(backgroundColor != null){
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		bottomLayout.setVisibility(View.GONE);

		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputLayout.setBackgroundColor(Color.WHITE);

		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setBackgroundColor(Color.WHITE);
	}
	
	
	/**
	 * 각종 View(입력창)를 초기화<br>
	 * 
	 * 키패드 활성화시 최초 한번 View들의 레퍼런스를 가져온다.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initViews(){
		// One-time setup. Once topLayout is assigned, later calls return at once, so configuration
		// fields changed afterwards are not re-applied. The steps run in order because later
		// lookups and base values depend on earlier ones.
		DebugLogger.log(decodeString(""), decodeString(""));
		
		if(topLayout != null){
			return;
		}

		rootLayout = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		
		if(backgroundColor != null && !backgroundColor.equals("")){
			LinearLayout mainLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
			layoutParam.topMargin = 0;
			mainLayout.setLayoutParams(layoutParam);

			rootLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		}

		
		// Replaces the root's layout params with FrameLayout params of the configured width,
		// gravity and side margins.
		if(sidePanelWidth > 0 && isNormalScreen){
			FrameLayout.LayoutParams panelLayoutParam = new FrameLayout.LayoutParams(sidePanelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
			panelLayoutParam.gravity = sidePanelGravity;
			panelLayoutParam.leftMargin = sidePanelLeftMargin;
			panelLayoutParam.rightMargin = sidePanelRightMargin;
			
			rootLayout.setLayoutParams(panelLayoutParam);
		}


		// 키패드 전체 layout
		headerLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		layoutMode = StringUtils.orEmpty((String) headerLayout.getTag());
		
		DebugLogger.log(decodeString(""), decodeString("")+layoutMode);

		// content layout 객체
		contentLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));

		// 키패드 상단 layout
		topLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));

		// 입력 layout
		inputLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));

		// 버튼 layout
		buttonLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));

		// 하단 버튼행 layout
		bottomRowLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		LinearLayout.LayoutParams bottomRowParams = (LinearLayout.LayoutParams) bottomRowLayout.getLayoutParams();
		// Stored before any layout method has touched bottomRowLayout, so it keeps the XML value.
		topMarginBase = bottomRowParams.topMargin;
		
		// 타이틀 오브젝트 객체
		titleView = (TextView) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		textSizeBase = titleView.getTextSize();

		// 타이틀 문자열 색상 지정
		if(titleColor != null && !titleColor.equals("")){
			titleView.setTextColor(Color.parseColor(titleColor));
		}

		// 타이틀 문자열 사이즈 지정
		if(titleSize != 0){
			DebugLogger.log(decodeString(""), decodeString("")+titleSize);

			titleView.setTextSize(titleSizeUnit, titleSize);
		}
		
		// 메시지 객체 초기화
		if(messageText != null && !messageText.equals("")){
			messageView = (TextView) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			messageView.setText(messageText);
			messageView.setGravity(Gravity.CENTER);
			messageView.setVisibility(View.VISIBLE);
			
			if(messageColor != null && !messageColor.equals("")){
				messageView.setTextColor(Color.parseColor(messageColor));
			}

			if(messageSize != 0){
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageSize);
			}
		}
		
		
		// 입력창 객체 초기화
		editText = (EditText) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		DebugLogger.log(decodeString(""), decodeString("")+inputIdPrefix);
		DebugLogger.log(decodeString(""), decodeString("")+inputCount);

		LinearLayout inputIdLayout = null; 
		// Any exception from this lookup leaves inputIdLayout null, which routes control to the
		// single-field branch below.
		try{
			inputIdLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		} catch(Exception ignored){
			// 입력 id 레이아웃을 찾지 못한 경우 무시
		}
		// 입력 id prefix와 개수가 지정된 경우
		if(inputIdLayout != null && inputIdPrefix != null && !inputIdPrefix.equals("")){
			DebugLogger.log(decodeString(""), decodeString(""));
			editText.setVisibility(View.GONE);

			inputIdLayout.setVisibility(View.VISIBLE);
			((LinearLayout) activity.findViewById(activity.getResources().getIdentifier(inputIdPrefix, decodeString(""), packageName))).setVisibility(View.VISIBLE);

			inputFields = new EditText[inputCount];
			for(int i = 0; i < inputCount ; i++){
				inputFields[i] = (EditText) activity.findViewById(activity.getResources().getIdentifier(inputIdPrefix+decodeString("")+i, decodeString(""), packageName));
			}
		}
		// 번호가 지정된 입력 id를 사용하는 경우
		else if(inputIdLayout != null && indexedPrefix != null && !indexedPrefix.equals("")){
			DebugLogger.log(decodeString(""), decodeString("")+indexedPrefix);
			editText.setVisibility(View.GONE);

			inputIdLayout.setVisibility(View.VISIBLE);
			((LinearLayout) activity.findViewById(activity.getResources().getIdentifier(indexedPrefix, decodeString(""), packageName))).setVisibility(View.VISIBLE);

			inputFields = new EditText[idCount];
			for(int i = 0; i < idCount; i++){
				DebugLogger.log(decodeString(""), decodeString("")+indexedPrefix+decodeString("")+(inputIndices[i]-1));
				inputFields[i] = (EditText) activity.findViewById(activity.getResources().getIdentifier(indexedPrefix+decodeString("")+(inputIndices[i]-1), decodeString(""), packageName));
				inputFields[i].setBackgroundResource(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			}
		}
		else {
			DebugLogger.log(decodeString(""), decodeString(""));
			if(inputIdLayout != null){
				inputIdLayout.setVisibility(View.GONE);
			}
			editText.setVisibility(View.VISIBLE);

			// This branch sets which path the field takes on touch, as described on the readOnly
			// field.
			if(!readOnly){
				DebugLogger.log(decodeString(""), decodeString("")+readOnly);
				editText.setFocusable(false);
				editText.setInputType(InputType.TYPE_NULL);
			} else {
				DebugLogger.log(decodeString(""), decodeString("")+readOnly);
				editText.setFocusable(true);
				editText.setClickable(false);
				// postAtFrontOfQueue runs the hide after initViews returns but ahead of other
				// messages already queued on the handler's Looper.
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(decodeString(""));
						imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				
				// Returning false lets the touch continue to the EditText's own handling. Each
				// touch then queues another keyboard hide.
				editText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager)activity.getSystemService(decodeString(""));
								imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return false;
					}
				});
				
				try {
					// Reflection looks up a class by decoded name and keeps the last public method
					// whose name matches. If none is found, a warning is logged; if the class is
					// missing, the exception is swallowed and no callback is installed.
					Class<?> cls = Class.forName(decodeString(""));
					Method mMethod = null;
					for(Method t : cls.getMethods()){
						if(t.getName().equals(decodeString(""))){
							DebugLogger.log(decodeString(""), decodeString(""));
							mMethod = t;
						}
					}
					
					if(mMethod != null){
						DebugLogger.log(decodeString(""), decodeString(""));
						editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}
							
							@Override
							public void onDestroyActionMode(ActionMode mode) {
							}
							
							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								// Returning false from onCreateActionMode cancels the action mode,
								// so the selection menu for this field does not open.
								return false;
							}
							
							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								return false;
							}
						});
					} else {
						Log.w(decodeString(""), decodeString(""));
					}
				} catch (ClassNotFoundException e) {
				}
				
			}
			
			if(inputGravity != Gravity.LEFT){
				editText.setGravity(inputGravity);
			}
			
			if(inputTextSize != 0){
				editText.setTextSize(inputTextSize);
			}
		}

		// 하단부 배경 이미지 표시
		bottomLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		if(backgroundImage != null && backgroundImage.compareTo("") != 0){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bottomLayout.setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier(backgroundImage, decodeString(""), packageName)));
			} else {
				bottomLayout.setBackgroundDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier(backgroundImage, decodeString(""), packageName)));
			}
		}
		
		// Kept outside the if so the button steps below can read parts 3 and 4. It stays null when
		// imageSpec is empty, which skips those steps.
		String[] ret = null;
		if(imageSpec != null && !imageSpec.equals("")){
			DebugLogger.log(decodeString(""), decodeString("")+imageSpec);
			ret = imageSpec.split(decodeString(""));
			DebugLogger.log(decodeString(""), decodeString("")+ret[0]);
			DebugLogger.log(decodeString(""), decodeString("")+ret.length);
	
			ImageView imgView = (ImageView)activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			imgView.setVisibility(View.VISIBLE);
			// Clears any backgroundImage set just above, so an imageSpec image takes precedence.
			bottomLayout.setBackgroundDrawable(null);
			imgView.setImageResource(activity.getResources().getIdentifier(ret[0], decodeString(""), packageName));

			if(ret.length > 1){
				DebugLogger.log(decodeString(""), decodeString("")+ret[1]);
				DebugLogger.log(decodeString(""), decodeString("")+(ret.length > 2 ? ret[2] : ""));
				
				LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
				// A non-numeric part 1 is logged and both margins keep their values. For example,
				// part "12" gives 12 px above and below.
				try{
					bottomLayoutParam.topMargin = Integer.parseInt(ret[1]);
					bottomLayoutParam.bottomMargin = Integer.parseInt(ret[1]);
				}catch(NumberFormatException e){
					Log.e(decodeString(""), decodeString(""));
				}
				bottomLayout.setLayoutParams(bottomLayoutParam);
				
				if(ret.length > 2 && !ret[2].equals("")){
					LinearLayout upperFill = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
					upperFill.setVisibility(View.VISIBLE);
					upperFill.setBackgroundColor(Color.parseColor(ret[2]));
				}
			}
		} else if(hasImage){
			LinearLayout bgLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			if(hasBitmap && backgroundBitmap != null){
				ImageView bgImage = (ImageView)activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
				bgImage.setImageBitmap(backgroundBitmap);
			}
			bgLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		}
		
		if(footerText != null && !footerText.equals("")){
			TextView footer = (TextView)activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			footer.setVisibility(View.VISIBLE);
			footer.setText(footerText);
			
			bottomLayout.setGravity(Gravity.CENTER);
		}
		
		// 좌측버튼 객체 초기화
		leftButton = (ImageButton) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		leftButton.setContentDescription(decodeString(""));

		// Part 3 names the left button image. A suffixed name is used for its background. Failures
		// in either lookup are ignored, and the button keeps its XML look.
		if(ret != null && ret.length > 3 && !ret[3].equals("")){
			try{
				leftButton.setImageResource(activity.getResources().getIdentifier(ret[3], decodeString(""), packageName));
			} catch (Exception ignored) {
			}
			
			try{
				leftButton.setBackgroundResource(activity.getResources().getIdentifier(ret[3]+decodeString(""), decodeString(""), packageName));
			} catch (Exception ignored){
			}
		}
		
		// 우측버튼 객체 초기화
		rightButton = (ImageButton) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
		rightButton.setContentDescription(decodeString(""));

		// Part 4 is the right button's counterpart of part 3, with failures ignored the same way.
		if(ret != null && ret.length > 4 && !ret[4].equals("")){
			try{
				rightButton.setImageResource(activity.getResources().getIdentifier(ret[4], decodeString(""), packageName));
			} catch (Exception ignored) {
			}
			
			try{
				rightButton.setBackgroundResource(activity.getResources().getIdentifier(ret[4]+decodeString(""), decodeString(""), packageName));
			} catch (Exception ignored){
			}
		}

		// 두개의 입력창을 활성화하는 경우
		if(dualInput){
			secondEditText = (EditText) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			if(inputGravity != Gravity.LEFT){
				secondEditText.setGravity(inputGravity);
			}
			
			if(inputTextSize != 0){
				secondEditText.setTextSize(inputTextSize);
			}
			
			secondEditText.setVisibility(View.VISIBLE);
			
			if(!readOnly){
				secondEditText.setFocusable(false);
				secondEditText.setInputType(InputType.TYPE_NULL);
			} else {
				secondEditText.setFocusable(true);
				secondEditText.setClickable(false);
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(decodeString(""));
						imm.hideSoftInputFromWindow(secondEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				
				secondEditText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager)activity.getSystemService(decodeString(""));
								imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return false;
					}
				});
			}
		
			iconView = (ImageView) activity.findViewById(activity.getResources().getIdentifier(decodeString(""), decodeString(""), packageName));
			iconView.setVisibility(View.VISIBLE);
		} else {
			// These views are hidden only when the fields already hold references, so null fields
			// are left alone.
			if(secondEditText != null){
				secondEditText.setVisibility(View.GONE);
			}
			
			if(iconView != null){
				iconView.setVisibility(View.GONE);
			}
		}
	}
}
