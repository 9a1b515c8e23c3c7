/*
 * Turns each MagazineListItem into a list row. It inflates magazine_list_item, fills in the title
 * and description, and loads the cover image with Picasso. It then maps the item's status to a
 * label, a background colour and the visibility of the progress bar. A new row is inflated on
 * every call; convertView is not reused.
 */
package be.mitator.magazine.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.mitator.magazine.R;
import be.mitator.magazine.fragments.MagazineListContent;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MagazineAdapter extends ArrayAdapter<MagazineListContent.MagazineListItem> {
    private final Context context;
    /**
     * The same list handed to the ArrayAdapter superclass, so get(position) here matches the
     * adapter's own items.
     */
    private final List<MagazineListContent.MagazineListItem> itemsArrayList;






    public MagazineAdapter(Context context, int layoutResourceId, List<MagazineListContent.MagazineListItem> itemsArrayList) {

        super(context, layoutResourceId, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;








    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.magazine_list_item, parent, false);

        // 3. Get title, description, status & cover views from the rowView
        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView description = (TextView) rowView.findViewById(R.id.description);
        TextView status = (TextView) rowView.findViewById(R.id.status);
        ImageView imgView = (ImageView) rowView.findViewById(R.id.cover);

        // 4. Set the text for textView
        title.setText(itemsArrayList.get(position).title);
        description.setText(itemsArrayList.get(position).description);


        RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout);
        ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);


        // Picasso loads asynchronously. resize then centerCrop scales the cover to fill 240x320
        // and crops whatever overflows.
        Picasso.with(context)
                .load(itemsArrayList.get(position).cover) // thumbnail url goes here
                .resize(240, 320)
                .centerCrop()
                .into(imgView);



        // Any status outside these four cases leaves the label, colour and progress bar as the
        // layout defines them.
        switch (itemsArrayList.get(position).status)
        {

            case MagazineListContent.NOT_SAVED:
                status.setText(context.getString(R.string.download));
                relativeLayout.setBackgroundColor(Color.parseColor("#9BD5E2"));
                progressBar.setVisibility(View.INVISIBLE);
                break;

            case MagazineListContent.DOWNLOADING:
                status.setText(context.getString(R.string.downloading_files));
                relativeLayout.setBackgroundColor(Color.parseColor("#9BD5E2"));
                // DOWNLOADING is the only status that shows the progress bar. The other cases use
                // INVISIBLE, so the row keeps its space.
                progressBar.setVisibility(View.VISIBLE);
                break;

            case MagazineListContent.SAVED:
                status.setText(context.getString(R.string.read));
                relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
                progressBar.setVisibility(View.INVISIBLE);
                break;

            // UPDATE is shown exactly like SAVED, with the read label on black.
            case MagazineListContent.UPDATE:
                status.setText(context.getString(R.string.read));
                relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }







        return rowView;
    }



}
