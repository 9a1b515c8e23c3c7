/*
 * Shows magazines in a GridView and forwards taps to the hosting activity. The host must implement
 * OnFragmentInteractionListener and also be a MainActivity: onAttach casts it to the listener, and
 * onCreateView casts it to MainActivity to get the list for the MagazineAdapter from
 * loadMagazines(). refresh() only notifies the adapter, so code that changes the list calls it
 * afterwards to redraw.
 */
package be.mitator.magazine.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import be.mitator.magazine.MainActivity;
import be.mitator.magazine.R;
import be.mitator.magazine.adapters.MagazineAdapter;

/**
 * The magazine grid over MagazineListContent.ITEMS, as MainActivity.loadMagazines() fills it. A tap
 * on an item reaches the activity with the item's position.
 */
public class MagazineListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach; a host without the interface fails there with a ClassCastException.
     */
    private OnFragmentInteractionListener mListener;
    private MagazineAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine_list, container, false);
        // The host must be a MainActivity, or this cast fails.
        mAdapter = new MagazineAdapter(getActivity(), R.layout.magazine_list_item, ((MainActivity) getActivity()).loadMagazines());
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the grid position goes out, as item_id; the host maps it back to its own list.
        mListener.onFragmentInteraction(position);
    }

    /**
     * Redraws the grid from the list.
     */
    public void refresh() {
        // mAdapter is set in onCreateView, so this needs the view to have been created first.
        mAdapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int item_id);
    }
}
