/*
 * Shows a dialog where the user types a search query and picks a mode, an order and a category
 * from three spinners, then opens a result fragment for that search. The spinners' selected
 * positions are used as indexes into MODES, ORDERS and CATS, so each string resource array must
 * list its entries in the same order as the matching constant array. On Search, the query is saved
 * through SearchUtils and turned into a URL with SearchUtils.buildURL. That URL is passed as the
 * "url" argument to an albums result fragment in album mode, or to a pager result fragment
 * otherwise. Both buttons close the dialog.
 */
package com.cyravan.csn.frg.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyravan.csn.R;
import com.cyravan.csn.utils.SearchUtils;

public class SearchFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Indexed by the mode spinner's position, so a resource array with more entries than this
     * would throw on selection. Position 0 maps to the empty string passed to buildURL.
     */
    private static final String[] MODES = { "", "artist", "composer", "album",
            "lyric" };
    private static final String[] ORDERS = { "", "quality", "time" };
    private static final String[] CATS = { "", "playback", "music" };
    private Activity mActivity;
    private Spinner spinnerMode;
    private Spinner spinnerCat;
    private Spinner spinnerOrder;
    private EditText textQuery;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// Kept for the adapters and Fragment.instantiate. Attach comes before onCreateView in the
	// fragment lifecycle, so it is set by the time the spinners are built.
	mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The style has to be set here, before the dialog is created, for the untitled Holo dialog
	// theme to take effect.
	setStyle(DialogFragment.STYLE_NO_TITLE,
		android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	    @Nullable final Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.search_fragment, container, false);
	textQuery = (EditText) view.findViewById(R.id.txt_query);
	spinnerMode = (Spinner) view.findViewById(R.id.spinnerMode);
	spinnerMode.setAdapter(new ModeAdapter(mActivity));
	spinnerOrder = (Spinner) view.findViewById(R.id.spinnerOrder);
	spinnerOrder.setAdapter(new OrderAdapter(mActivity));
	spinnerCat = (Spinner) view.findViewById(R.id.spinnerCat);
	spinnerCat.setAdapter(new CatAdapter(mActivity));
	view.findViewById(R.id.btn_search).setOnClickListener(this);
	view.findViewById(R.id.btn_cancel).setOnClickListener(this);
	
	// Prefills the field with the query saved by the last search through SearchUtils.setQuery.
	textQuery.setText(SearchUtils.getQuery(mActivity));

	return view;
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.btn_search) {
	    // Example: picking the fourth mode entry (position 3) gives "album", which selects the
	    // albums result fragment below.
	    String mode = MODES[spinnerMode.getSelectedItemPosition()];
	    String order = ORDERS[spinnerOrder.getSelectedItemPosition()];
	    String cat = CATS[spinnerCat.getSelectedItemPosition()];
	    String query = textQuery.getText().toString();
	    SearchUtils.setQuery(mActivity, query);

	    Bundle bundle = new Bundle();
	    bundle.putString("url", SearchUtils.buildURL(query, mode, order, cat));
	    Fragment fragment;
	    if("album".equals(mode)) {
		fragment = Fragment.instantiate(mActivity,
		    SearchResultAlbumsFragment.class.getName(), bundle);		
	    } else {
		fragment = Fragment.instantiate(mActivity,
		    SearchResultPagerFragment.class.getName(), bundle);
	    }
	    // Both branches use the pager fragment's class name as the tag and back-stack name, so an
	    // albums result is registered under that name too.
	    getFragmentManager()
		    .beginTransaction()
		    .add(R.id.main_content, fragment,
			    SearchResultPagerFragment.class.getName())
		    .addToBackStack(SearchResultPagerFragment.class.getName())
		    .commit();
    	}
	// Runs for every click this listener receives, so Cancel only closes the dialog, while Search
	// closes it after the transaction is committed.
	dismiss();
    }

    class ModeAdapter extends SpinnerAdapter {
	public ModeAdapter(Context context) {
	    // getResources() resolves through the enclosing fragment, so these adapters can only be
	    // built while it is attached.
	    super(context, getResources().getStringArray(R.array.search_mode));
	}
    }

    class OrderAdapter extends SpinnerAdapter {
	public OrderAdapter(Context context) {
	    super(context, getResources().getStringArray(R.array.search_order));
	}
    }

    class CatAdapter extends SpinnerAdapter {
	public CatAdapter(Context context) {
	    super(context, getResources().getStringArray(R.array.search_cat));
	}
    }

    /**
     * Shared base for the three spinners. It fills an ArrayAdapter from a string array and binds
     * each item's text into textView1.
     */
    class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, String[] datas) {
	    // simple_listitem is used only by getDropDownView through the superclass, because getView
	    // below inflates its own layout.
	    super(context, R.layout.simple_listitem);
	    addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Inflates spinner_item fresh on every call and ignores convertView for the closed
	    // spinner's view.
	    View view = LayoutInflater.from(getContext()).inflate(
		    R.layout.spinner_item, parent, false);
	    TextView textView = (TextView) view.findViewById(R.id.textView1);
	    textView.setText(getItem(position));
	    return view;
	}

	@Override
	public View getDropDownView(int position, View convertView,
		ViewGroup parent) {
	    // Reuses ArrayAdapter's recycled simple_listitem view, which must contain a textView1 for
	    // the cast and setText to work.
	    View view = super.getDropDownView(position, convertView, parent);
	    TextView textView = (TextView) view.findViewById(R.id.textView1);
	    textView.setText(getItem(position));
	    return view;
	}
    }
}
