/*
 * Orders friends by the initial letter that letterOf derives from each name, and answers the
 * alphabet bar's lookups from that same function. The constructor sorts the caller's list in
 * place, since items is that very list, so positions match the screen's own list. getView shows
 * the letter header only on the first row with that letter. A section is identified by the
 * letter's char value itself, so the bar passes 'A' through 'Z', or '#', as the section number.
 */
package com.brameza.xuepay.sdu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.R;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The friend list, in the sections of the alphabet bar: each friend's section is the first letter of
 * the name, or of its pinyin for a common Chinese character, and '#' for anything else. The list
 * given is sorted in place by section, '#' last, so that the screen's positions stay those of its
 * own list; the first row of a section shows the letter.
 */
public class FriendAdapter extends ItemListAdapter<FriendModel> implements SectionIndexer {
    /** The first character of each pinyin initial in GB2312's first level, which is in pinyin order. */
    private static final String PINYIN_STARTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * One letter for each start in PINYIN_STARTS, in the same order; I, U and V are absent because
     * no pinyin syllable begins with them.
     */
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * Upper bound of the range that letterOf maps to letters; characters coded beyond it give '#'.
     */
    private static final char LAST_OF_LEVEL_ONE = '座';

    public FriendAdapter(Context context, List<FriendModel> friends) {
        super(context, friends);
        Collections.sort(friends, new Comparator<FriendModel>() {
            @Override
            public int compare(FriendModel a, FriendModel b) {
                // Keys lie between 'A' and 'Z' + 1, so the difference cannot overflow;
                // Collections.sort is stable, so friends sharing a letter keep their given order.
                return sortKey(a) - sortKey(b);
            }
        });
    }

    private static int sortKey(FriendModel friend) {
        char letter = letterOf(friend.getName());
        // '#' sorts one past 'Z', putting those friends last; for example, '#' gets 91 against 90
        // for 'Z'.
        return letter == '#' ? 'Z' + 1 : letter;
    }

    /**
     * Joins the character's two GBK bytes into one number, the high byte first, with & 0xff
     * undoing the sign of Java's bytes; for example, bytes 0xD6 and 0x30 give 0xD630. One-byte
     * characters and a missing charset give 0.
     */
    private static int gbCode(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GBK");
            return bytes.length == 2 ? (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff) : 0;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    static char letterOf(String name) {
        if (name == null || name.isEmpty()) {
            return '#';
        }
        // Upper-casing puts lower-case Latin initials in the same sections as capitals.
        char first = Character.toUpperCase(name.charAt(0));
        if (first >= 'A' && first <= 'Z') {
            return first;
        }
        int code = gbCode(first);
        // Anything coded outside the first-level range, including a 0 from gbCode, gives '#'.
        if (code < gbCode(PINYIN_STARTS.charAt(0)) || code > gbCode(LAST_OF_LEVEL_ONE)) {
            return '#';
        }
        // Walks back from the last start to the first whose code is not above this character's;
        // the range check above ensures the loop stops at index 0 at the latest.
        int i = PINYIN_STARTS.length() - 1;
        while (code < gbCode(PINYIN_STARTS.charAt(i))) {
            i--;
        }
        return PINYIN_LETTERS.charAt(i);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** The first position in the section of the given letter, or -1 when no friend is in it. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < items.size(); i++) {
            // Compares the letter's char with section as an int; scanning from the top finds the
            // first row because the list is sorted by letter.
            if (letterOf(items.get(i).getName()) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return letterOf(items.get(position).getName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        }
        int section = getSectionForPosition(position);
        TextView letter = convertView.findViewById(R.id.tv_friend_letter);
        // The header shows only on a section's first row; visibility is reset on every bind
        // because views are recycled. Each call rescans the list from the top.
        letter.setVisibility(getPositionForSection(section) == position ? View.VISIBLE : View.GONE);
        letter.setText(String.valueOf((char) section));
        ((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(items.get(position).getName());
        return convertView;
    }
}
