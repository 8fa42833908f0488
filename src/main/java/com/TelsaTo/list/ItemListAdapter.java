/*
 * Backs a list with its own copy of the caller's items and draws each row by the listType string
 * set at construction. getView inflates a row or reuses one, resets the parts an earlier row may
 * have changed, and then fills it in the branch whose AppState constant equals listType. In that
 * branch each item is cast to its model class. Touch and click listeners go on the row's
 * background image, whose tag holds the row position, so one shared listener can find the item.
 * replaceItems swaps the contents and redraws.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.AccountEntry;
import com.TelsaTo.model.AddressData;
import com.TelsaTo.model.BankAccountData;
import com.TelsaTo.model.BasicRecord;
import com.TelsaTo.model.CardEntry;
import com.TelsaTo.model.CompactRecord;
import com.TelsaTo.model.MemberEntry;
import com.TelsaTo.utility.AppState;

import java.util.ArrayList;

// Adapter that shows the entries of one list type with an icon, a title and a second line.
public class ItemListAdapter extends ArrayAdapter<Object> {
    private ArrayList<Object> items = null;
    private Context context = null;
    /**
     * Stays at -1 only if the constructor never reaches its assignment.
     */
    private int layoutResId = -1;
    LayoutInflater inflater = null;
    View.OnTouchListener touchListener = null;
    View.OnClickListener clickListener = null;

    /**
     * When this matches no AppState type, rows keep only their reset icon and background and get
     * no text from the item.
     */
    String listType = "";

    public ItemListAdapter(Context context, int layoutResourceId, ArrayList<Object> items, View.OnTouchListener l, View.OnClickListener l2, String type ) {
        super(context, layoutResourceId, items);

        // Any failure here is swallowed; if inflater stays null, getView throws inside its own try
        // and returns null.
        try {
            this.context = context;
            this.items = new ArrayList<Object>();
            this.listType = type;
            this.touchListener = l;
            this.clickListener = l2;

            // The caller's list is copied, so later changes to it do not reach getCount or
            // getView; replaceItems is the way to update the rows.
            if (items != null) {
                this.items.addAll(items);
            }

            this.layoutResId = layoutResourceId;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }

    /**
     * Clears and then refills the copy, so a null argument leaves the list empty;
     * notifyDataSetChanged then makes the list redraw its rows.
     */
    public void replaceItems(ArrayList<Object> items) {
        if (this.items != null) {
            this.items.clear();
        }

        if (items != null) {
            this.items.addAll(items);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the private copy, not the list passed to the superclass constructor.
        if (this.items != null) {
            return this.items.size();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View view = null;
            ViewHolder holder = null;

            // A new row gets its child views looked up once and gets the listeners attached; a
            // recycled row already has both, so they are not added again.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent detaches the row; the list attaches it later.
                view = inflater.inflate(layoutResId, null);

                holder.logo = (ImageView) view.findViewById(R.id.iv_partner_info_logo);
                holder.title = (TextView) view.findViewById(R.id.tv_partner_info_title);
                holder.idText = (TextView) view.findViewById(R.id.tv_partner_info_id);
                holder.background = (ImageView) view.findViewById(R.id.iv_partner_info_background);

                if (touchListener != null)
                    holder.background.setOnTouchListener(touchListener);

                if (clickListener != null)
                    holder.background.setOnClickListener(clickListener);

                holder.background.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

                // A recycled row may still show the previous item's bitmap and background, so both
                // are reset before it is filled again.
                holder.logo.setImageBitmap(null);
                holder.background.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);

                view = convertView;
            }

            // The position is set on every call, recycled rows included, so the listeners always
            // see the current row index.
            holder.background.setTag(position);

            if (items == null) return view;

            // The card type is compared with localized card-brand string resources in turn; a null
            // type or any type that matches none of them gets the generic icon.
            if (this.listType.equals(AppState.TYPE_CARD))                      // card list
            {
                CardEntry entry = (CardEntry) items.get(position);
                if (entry == null) return view;

                if(entry.type == null) {
                    holder.logo.setBackgroundResource(R.drawable.icon_small_01_none);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_VISA))) {
                    holder.logo.setBackgroundResource(R.drawable.visa_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_MasterCard))) {
                    holder.logo.setBackgroundResource(R.drawable.mastercard_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_American_Express))) {
                    holder.logo.setBackgroundResource(R.drawable.americanexpress_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Diners_Club))) {
                    holder.logo.setBackgroundResource(R.drawable.dinersclub_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Discover))) {
                    holder.logo.setBackgroundResource(R.drawable.discover_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_JCB))) {
                    holder.logo.setBackgroundResource(R.drawable.jcb_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Maestro))) {
                    holder.logo.setBackgroundResource(R.drawable.maestro_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Solo))) {
                    holder.logo.setBackgroundResource(R.drawable.solo_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Switch))) {
                    holder.logo.setBackgroundResource(R.drawable.switch_small);
                }
                else if (entry.type.equals(this.context.getString(R.string.card_Visa_Electron))) {
                    holder.logo.setBackgroundResource(R.drawable.visaelectron_small);
                }
                else {
                    holder.logo.setBackgroundResource(R.drawable.icon_small_01_none);
                }

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)holder.logo.getLayoutParams();
                // Converts dp values to pixels for the current screen density. At a density of
                // 2.0, for example, the logo gets a 40 px left margin and a 90 by 60 px size.
                rl.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                rl.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
                rl.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
                holder.logo.setLayoutParams(rl);

                holder.title.setText(entry.title);
                holder.idText.setVisibility(View.VISIBLE);

                try {
                    // Masks the card number. With 12 or more digits only the first and last four
                    // show, so "1234567890123456" becomes "1234 **** 3456". With 2 to 11 digits
                    // the first half stays and the rest becomes stars, so "1234567" (7/2 = 3)
                    // becomes "123****". A single character is shown as it is.
                    if (entry.cardNumber != null && entry.cardNumber.equals("") == false) {
                        int length = entry.cardNumber.length();
                        if (length >= 12) {
                            String numStart = entry.cardNumber.substring(0, 4);
                            String numEnd = entry.cardNumber.substring(entry.cardNumber.length() - 4, entry.cardNumber.length());

                            holder.idText.setText(numStart + " **** " + numEnd);
                        } else if (length >= 2) {
                            String numStart = entry.cardNumber.substring(0, length / 2);
                            String numEnd = entry.cardNumber.substring(length / 2, length);

                            String stars = "";
                            for (int index = 0; index < numEnd.length(); index++)
                                stars += "*";

                            holder.idText.setText(numStart + stars);
                        } else {
                            holder.idText.setText(entry.cardNumber);
                        }
                    } else {
                        holder.idText.setText("");
                    }
                } catch (Exception e) {
                    // Any failure while masking blanks the second line instead of showing the raw
                    // number.
                    holder.idText.setText("");
                }
            }
            else if (this.listType.equals(AppState.TYPE_BASIC_RECORD))
            {
                // Each remaining branch casts the item to its model type, sets a type-specific
                // icon and the title, and uses a different field as the second line.
                BasicRecord element = (BasicRecord) items.get(position);
                // A null entry returns the row with only its reset state, so no text from an
                // earlier row is overwritten.
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_02);
                holder.title.setText(element.title);
                holder.idText.setText(element.number);
                holder.idText.setVisibility(View.VISIBLE);
            }
            else if (this.listType.equals(AppState.TYPE_COMPACT_RECORD))
            {
                CompactRecord element = (CompactRecord) items.get(position);
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_03);
                holder.title.setText(element.title);
                holder.idText.setText(element.number);
                holder.idText.setVisibility(View.VISIBLE);
            }
            else if (this.listType.equals(AppState.TYPE_ADDRESS))
            {
                AddressData element = (AddressData) items.get(position);
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_04);
                holder.title.setText(element.title);
                holder.idText.setText(element.lastName);
                holder.idText.setVisibility(View.VISIBLE);
            }
            else if (this.listType.equals(AppState.TYPE_ACCOUNT))
            {
                AccountEntry element = (AccountEntry) items.get(position);
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_05);
                holder.title.setText(element.title);
                holder.idText.setText(element.name);
                holder.idText.setVisibility(View.VISIBLE);
            }
            else if (this.listType.equals(AppState.TYPE_BANK_ACCOUNT))
            {
                BankAccountData element = (BankAccountData) items.get(position);
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_06);
                holder.title.setText(element.title);
                holder.idText.setText(element.bankName);
                holder.idText.setVisibility(View.VISIBLE);
            }
            else if (this.listType.equals(AppState.TYPE_MEMBER))
            {
                MemberEntry element = (MemberEntry) items.get(position);
                if (element == null) return view;

                holder.logo.setBackgroundResource(R.drawable.icon_small_07);
                holder.title.setText(element.title);
                holder.idText.setText(element.subject);
                holder.idText.setVisibility(View.VISIBLE);
            }

            return view;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when an exception was printed above, so the list gets no row view for that
        // position.
        return null;
    }

    /**
     * Caches the four child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView logo;
        TextView title;
        TextView idText;
        ImageView background;
    }
}
