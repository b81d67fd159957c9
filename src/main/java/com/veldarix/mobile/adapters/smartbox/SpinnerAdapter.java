/*
 * An ArrayAdapter of strings for a spinner; both views reuse the framework's row views through
 * super. The closed view shows the selected string sized from R.dimen.text_medium. Dropdown rows
 * are indented by three spaces and get a left icon: folder_nav for position 0, back_to_folder for
 * the others, and no icon for any entry equal, ignoring case, to "Search Result".
 */
package com.veldarix.mobile.adapters.smartbox;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class SpinnerAdapter  extends ArrayAdapter<String> {
    String TAG = SpinnerAdapter.class.getCanonicalName();
    private Context context;
    private ArrayList<String> data;
    public Resources res;
    LayoutInflater inflater;

    /**
     * id is passed to ArrayAdapter as the row layout resource. The other constructor fixes it to
     * sb_spinner_row.
     */
    public SpinnerAdapter(Context context,int id, ArrayList<String> data) {
        super(context, id, data);
        try {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [SpinnerAdapter]");
        }
    }

    public SpinnerAdapter(Context context, ArrayList<String> data){
        super(context, R.layout.sb_spinner_row, data);
        try {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [SpinnerAdapter]");
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast needs the row layout's root to be a TextView. The text is then set from data,
        // which is the same list given to super.
        TextView text = (TextView) super.getView(position, convertView, parent);
        text.setText(data.get(position).toString());

        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_medium));
        return text;
    }
    public View getCustomView(int position, View convertView, ViewGroup parent){
        // If anything below throws, the error is logged and either null or a partly set view is
        // returned.
        TextView text = null;
        try {
            text = (TextView) super.getDropDownView(position, convertView, parent);
            String str = data.get(position).toString();
            text.setText("   "+data.get(position).toString());

            // Icons are reset on every call because convertView may be a reused row that still has
            // an icon. Example: ["Root","Docs"] gives position 0 back_to_folder, which is then
            // replaced by folder_nav, and position 1 back_to_folder.
            if (!str.equalsIgnoreCase("Search Result")) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_to_folder, 0, 0, 0);
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // A "Search Result" entry at position 0 keeps no icon, because this check excludes it
            // too.
            if (position == 0 && !str.equalsIgnoreCase("Search Result")) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_nav, 0, 0, 0);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [getCustomView] : "+e);
        }
        return text;
    }
}
