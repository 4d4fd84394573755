/*
 * An account chooser dialog. The constructor finds the marked account's index and fills a ListView
 * through AccountAdapter. A row tap stores the row's position and dismisses the dialog, after
 * which a listener set through setDismissListener can read getSelectedIndex. The adapter draws the
 * check mark on the row at selectedIndex, so the mark and the answer share one field.
 */
package com.brameza.xuepay.sdu.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.adapter.ItemListAdapter;

import java.util.List;

/**
 * Lists the payment accounts with the one in use marked. Tapping an account picks it and closes
 * the dialog; getSelectedIndex then tells which one was picked (unchanged when closed otherwise).
 */
public class SelectAccountDialog extends Dialog {

    private final TextView titleText;
    private final List<PayAccountItem> accounts;
    /**
     * Stays -1 when no account is marked and none has been tapped.
     */
    private int selectedIndex = -1;

    public SelectAccountDialog(Context context, int theme, List<PayAccountItem> accounts) {
        super(context, theme);
        this.accounts = accounts;
        setContentView(R.layout.dialog_select_account);
        titleText = findViewById(R.id.tv_account_title);
        // When several accounts are marked, the last one wins.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).selected) {
                selectedIndex = i;
            }
        }
        ListView listView = findViewById(R.id.lv_account);
        listView.setAdapter(new AccountAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one to the list, so the position is the account's index.
                selectedIndex = position;
                dismiss();
            }
        });
    }

    /**
     * Overridden so the title shows in the layout's text view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setDismissListener(final PopupWindow.OnDismissListener listener) {
        // Wraps the PopupWindow-style listener and replaces any dismiss listener set before.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    private class AccountAdapter extends ItemListAdapter<PayAccountItem> {
        AccountAdapter() {
            super(getContext(), accounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the ListView has none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pay_account, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_account_name)).setText(accounts.get(position).name);
            // Set on every call, not only on inflate, because a reused row may still show the mark
            // of the account it showed before.
            convertView.findViewById(R.id.iv_account_check)
                    .setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
