/*
 * Binds a list of shared contacts, one row each, with name, avatar, privilege label and checkbox,
 * to a RecyclerView. A mode string chosen at construction decides how rows are named and whether
 * Owner rows can be ticked. Ticked rows are gathered in removeShareContactsItems, and each tick
 * makes the host activity rebuild its options menu. Tapping a privilege label opens a dialog. The
 * choice is written into that row's ContentValues as text and as a numeric code, and then every
 * row is rebound.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.SBSharedContactsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class SBSharedContactsAdapter extends RecyclerView.Adapter<SBSharedContactsAdapter.DataViewHolder> {
    String TAG = SBSharedContactsAdapter.class.getCanonicalName();
    /**
     * Must be an SBSharedContactsActivity, because onItemSelectionChange casts it to refresh the
     * options menu. It also hosts the privilege dialog.
     */
    Context context = null;
    public ArrayList<ContentValues> alistData;
    /**
     * Compared case-insensitively. ADDOTHERCONTACTS shows each row's key as its name, and
     * CURRSHAREDCONTACTS locks Owner rows and takes privileges from the stored text.
     */
    String strAddOrCurrent = "";
    /**
     * Rows the user has ticked, held as the same ContentValues objects that sit in alistData.
     */
    public ArrayList<ContentValues> removeShareContactsItems = new ArrayList<>();
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());


    public SBSharedContactsAdapter(Context context, String strAddOrCurrent,ArrayList<ContentValues> alDataList) {
        try {
            this.context = context;
            this.strAddOrCurrent = strAddOrCurrent;
            // The caller's list is assigned, not copied, so changes made to rows here are visible
            // to the caller.
            this.alistData = alDataList;
        }catch (Exception ex){
            WSLog.writeErrLog(TAG,"Exception in [SBSharedContactsAdapter] : " + ex);
        }


    }


    //Inflating the layout and giving View to the Holder Class
    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder dataViewHolder = null;
        try {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sbshared_contact_view, parent, false);
            dataViewHolder = new DataViewHolder(view);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + ex);
        }
        return dataViewHolder;

    }

    @Override
    public void onBindViewHolder(final DataViewHolder holder, final int iPosition) {
        try {

            final ContentValues cvObj = alistData.get(iPosition);
            // Writes the current index into the row itself as a string, for example "3".
            cvObj.put("position", iPosition + "");
            if (cvObj.containsKey("usertype") && cvObj.getAsString("usertype") != null) {
                // usertype "2" shows the raw agentid, and any other value uses the contact-name
                // lookup. A row with no usertype gets no name from this block.
                if ("2".equals(cvObj.getAsString("usertype")))
                    holder.tv_buddyname.setText(cvObj.getAsString("agentid"));
                else
                    holder.tv_buddyname.setText(ContactsHandler.getInstance().getAgentName(cvObj));

            }
            //get the profile image
            String strAgentId = cvObj.getAsString("agentid");
            imageLoader.displayBuddyImage(strAgentId, holder.iv_buddyImg);


            // Runs after the name logic, so in this mode the key value replaces any name already
            // set. A row without a key throws, and the rest of the bind is skipped.
            if (strAddOrCurrent.equalsIgnoreCase("ADDOTHERCONTACTS")) {
                holder.tv_buddyname.setText(cvObj.get("key").toString());
            }

            if (cvObj.containsKey("privilegetext") && cvObj.getAsString("privilegetext") != null) {
                holder.tv_privilize.setText(cvObj.getAsString("privilegetext"));
            }

            // In the current-shares view, Owner rows cannot be ticked by tapping, so they never
            // enter removeShareContactsItems that way.
            if (strAddOrCurrent.equalsIgnoreCase("CURRSHAREDCONTACTS") && cvObj.getAsString("privilegetext") != null &&
                    cvObj.getAsString("privilegetext").equalsIgnoreCase("Owner")) {
                holder.cb_buddycheckbox.setClickable(false);
            } else {
                holder.cb_buddycheckbox.setClickable(true);

            }


            setPrivilizeClick_Listener(holder.tv_privilize, iPosition, cvObj);
            // Clearing the listener first stops the tick restored from removeShareContactsItems
            // from firing the previous listener and changing the selection.
            holder.cb_buddycheckbox.setOnCheckedChangeListener(null);
            holder.cb_buddycheckbox.setChecked(removeShareContactsItems.contains(cvObj));
            holder.cb_buddycheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Reads the position from the holder when the click happens, not from the
                    // iPosition captured at bind time.
                    onItemSelectionChange(isChecked, holder.getLayoutPosition());
                }
            });

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + ex);
        }
    }

    @Override
    public int getItemCount() {
        return alistData.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl_buddylaout = null;
        ImageView iv_buddyImg;
        TextView tv_buddyname;
        CheckBox cb_buddycheckbox;
        TextView tv_privilize;

        public DataViewHolder(View view) {
            super(view);
            // Holders are never reused for other rows, so each row keeps its own views. Each bind
            // still resets the tick and listeners.
            setIsRecyclable(false);
            rl_buddylaout = (RelativeLayout) view.findViewById(R.id.buddyonelayout);
            iv_buddyImg = (ImageView) view.findViewById(R.id.img_buddy);
            tv_buddyname = (TextView) view.findViewById(R.id.txt_buddyname);
            cb_buddycheckbox = (CheckBox) view.findViewById(R.id.chkBox);
            tv_privilize = (TextView) view.findViewById(R.id.tv_privilize);


        }
    }


    /**
     * Runs on every bind and rewrites the row's privilege fields before wiring the tap. In
     * CURRSHAREDCONTACTS mode the stored privilegetext is applied again. Otherwise the text the
     * label shows at that moment is taken as the privilege.
     */
    private void setPrivilizeClick_Listener(final TextView tvView, final int iPosition, final ContentValues cvObj) {
        try {
            if (strAddOrCurrent.equalsIgnoreCase("CURRSHAREDCONTACTS")) {

                String strPrivilizeText = cvObj.getAsString("privilegetext");

                onPrivilegeChange(iPosition, strPrivilizeText);
            } else {
                onPrivilegeChange(iPosition, tvView.getText().toString());
            }
            tvView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrivilegeOptions(iPosition);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setBuddyClick_Listener] : " + ex);
        }
    }



    /*--------------------------------------------------------------
     * Adds the item to or removes it from the list of contacts to remove
     * ------------------------------------------------------------*/
    private void onItemSelectionChange(boolean isChecked, int pos) {
        // Adds or removes the row, then asks the activity to rebuild its menu. If context is
        // another type, the cast fails after the list has already changed, and the failure is only
        // logged.
        try {
            ContentValues cvData = alistData.get(pos);
            if (isChecked) {
                removeShareContactsItems.add(cvData);
            } else {
                removeShareContactsItems.remove(cvData);
            }
            ((SBSharedContactsActivity) context).invalidateOptionsMenu();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + ex);
        }

    }

    /**
     * Maps the text case-insensitively to the code stored under privilege: Co-Owner 3, Editor 2,
     * Owner 4, and 1 for anything else, including Viewer or null. So "editor" stores privilege
     * "2". privilegetext and fmtprivilegetext both get the text as given.
     */
    private void onPrivilegeChange(int iPosition, String privilegeText) {
        try {
            ContentValues cvObj = alistData.get(iPosition);
            cvObj.put("privilegetext", privilegeText);
            cvObj.put("fmtprivilegetext", privilegeText);
            String strOppPrivi = (privilegeText != null && privilegeText.equalsIgnoreCase("Co-Owner") ? "3" : (privilegeText != null && privilegeText.equalsIgnoreCase("Editor") ? "2" :
                    (privilegeText != null && privilegeText.equalsIgnoreCase("Owner") ? "4" : "1")));
            cvObj.put("privilege", strOppPrivi);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onPrivilegeChange] :: " + ex);
        }
    }

    /**
     * Offers only Co-Owner, Editor and Viewer, so Owner cannot be picked here. Index 0 gives
     * privilege "3". The row index is the one captured when the label was bound.
     */
    public void showPrivilegeOptions(final int iPosition) {
        try {
            String[] privilizeArr = {"Co-Owner", "Editor", "Viewer"};
            final ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, privilizeArr);

            AlertDialog.Builder spinner_builder = new AlertDialog.Builder(context);
            spinner_builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int iWhich) {
                    String strItem = (String) arrayAdapter.getItem(iWhich);
                    WSLog.writeInfoLog(TAG, "You selected :: " + strItem + " :: which :: " + iWhich);
                    onChangePrivilege(iPosition, strItem);
                }
            });

            spinner_builder.show();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showOptions :: " + ex);
        }
    }

    /**
     * Stores the choice and then rebinds every row, so the label redraws from the new
     * privilegetext.
     */
    private void onChangePrivilege(final int iPosition, final String privilegeText) {
        try {
            onPrivilegeChange(iPosition, privilegeText);
            notifyDataSetChanged();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onChangePrivilege] Exception : " + ex);
        }
    }

}
