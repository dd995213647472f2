/*
 * Feeds a spinner three fixed filter choices: all, premium and subscription. Each choice is a
 * label paired with a drawable resource name. The collapsed view and the drop-down rows use
 * different layouts but are filled the same way: the label goes into the text view, and the name
 * is resolved to a drawable id at every bind.
 */
package com.welrotix.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.welrotix.R;

import java.util.ArrayList;

public class FilterAdapter implements SpinnerAdapter{
    private Context context;
    /**
     * Each entry is {label, drawable name}, and the order added in the constructor fixes positions
     * 0 to 2.
     */
    private ArrayList<String[]> actions = new ArrayList<String[]>();
    private String[] action_all = {"All", "movie_all"};
    private String[] action_premium = {"Premium","movie_premium"};
    private String[] action_subscribe = {"Subscription","movie_subscribe"};

    public FilterAdapter(Context c){
        this.context = c;
        this.actions.add(action_all);
        this.actions.add(action_premium);
        this.actions.add(action_subscribe);
    }

    @Override
    public int getCount() {
        return this.actions.size();
    }

    @Override
    public Object getItem(int i) {
        return actions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is; only a fresh one is inflated, with no parent.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.filter_menu, null);
        }
        ImageView badge                             = (ImageView) view.findViewById(R.id.badge);
        TextView filter_type                        = (TextView)  view.findViewById(R.id.filter_type);
        String[] a = this.actions.get(i);

        // The drawable id is looked up by name on each bind rather than stored.
        badge.setImageResource(this.context.getResources().getIdentifier(a[1], "drawable", this.context.getPackageName()));
        filter_type.setText(a[0]);

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.filter_menu_item, null);
        }
        ImageView badge                             = (ImageView) view.findViewById(R.id.badge);
        TextView filter_type                        = (TextView)  view.findViewById(R.id.filter_type);
        String[] a = this.actions.get(i);

        badge.setImageResource(this.context.getResources().getIdentifier(a[1], "drawable", this.context.getPackageName()));
        filter_type.setText(a[0]);

        return view;
    }

    /**
     * Observers are ignored; the list is private and only filled in the constructor, so it never
     * changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Always false, which matches the three entries added in the constructor.
        return false;
    }
}
