/*
 * Shows a list that mixes existing Foursquare places with a "create this place" row, each drawn
 * from its own layout. Every item handed to the adapter must implement PlaceItem, because
 * getItemViewType and getView cast to it. The item supplies its view type, its layout and a
 * factory for the matching ViewHolder; getView inflates once per new row, keeps the holder in the
 * view's tag and reuses it on recycled rows. The item classes are inner classes, so they are
 * created through an adapter instance.
 */
package miriren.groups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import miriren.groups.R;
import miriren.groups.po.FoursquarePlace;
import miriren.groups.util.ViewUtil;

/**
 * Item type is Object so both item kinds fit in one list; callers must still add only PlaceItem
 * instances or the casts below fail.
 */
public class ComposePlaceAdapter extends ArrayAdapter<Object> {
    private final LayoutInflater inflater;

    public ComposePlaceAdapter(Activity activity) {
        // -1 stands in for a layout resource because getView is overridden and never uses the
        // ArrayAdapter default layout.
        super(activity, -1);
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemViewType(int position) {
        PlaceItem placeItem = (PlaceItem) getItem(position);
        return placeItem.getViewType();
    }

    /**
     * A recycled convertView comes from the same view type as the item, so its tagged holder is
     * the matching ViewHolder class and the cast inside populateView holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceItem item = (PlaceItem) getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout params are not applied
            // from the list.
            view = inflater.inflate(item.getLayoutResourceId(), null);
            viewHolder = item.newViewHolderInstance(view);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.populateView(item);
        return view;
    }

    /**
     * Must equal the number of distinct values returned by getViewType (0 and 1 here); a new item
     * kind needs both a new type value below this count and a higher count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Each holder caches the row's child views once so rebinding on recycle skips repeated
     * findViewById calls.
     */
    interface ViewHolder {
        void populateView(PlaceItem item);
    }

    public interface PlaceItem {
        int getViewType();

        int getLayoutResourceId();

        ViewHolder newViewHolderInstance(View view);
    }

    /**
     * Row offering to create a new place; the name is copied out of the place when the item is
     * built.
     */
    public class CreatePlaceItem implements PlaceItem {
        private static final int VIEW_TYPE = 1;
        public final String placeName;
        FoursquarePlace foursquareplace;

        public CreatePlaceItem(FoursquarePlace place) {
            this.foursquareplace = place;
            this.placeName = place.name;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.compose_place_list_item_create;
        }

        @Override
        public ViewHolderForCreatePlace newViewHolderInstance(View view) {
            return new ViewHolderForCreatePlace(view);
        }

        /**
         * populateView casts the item to CreatePlaceItem, relying on getView pairing holders with
         * their own item type.
         */
        public class ViewHolderForCreatePlace implements ViewHolder {
            private final TextView description;
            private final TextView create_place_description;

            public ViewHolderForCreatePlace(View view) {
                description = (TextView) view.findViewById(R.id.create_place_title);
                create_place_description = (TextView) view.findViewById(R.id.create_place_description);
            }

            @Override
            public void populateView(PlaceItem item) {
                description.setText(((CreatePlaceItem) item).placeName);
                create_place_description.setText(getPlaceListItemFooter(((CreatePlaceItem) item).foursquareplace));
            }

            /**
             * An empty address becomes null, so the description gets no text rather than an empty
             * string.
             */
            private String getPlaceListItemFooter(FoursquarePlace foursquarePlace) {
                return "".equals(foursquarePlace.address) ? null : foursquarePlace.address;
            }


        }
    }

    /**
     * Row for an existing place; type 0, drawn with the plain place layout.
     */
    public class FoursquarePlaceItem implements PlaceItem {
        private static final int VIEW_TYPE = 0;
        public final FoursquarePlace place;

        public FoursquarePlaceItem(FoursquarePlace place) {
            this.place = place;
        }

        @Override
        public int getLayoutResourceId() {
            return R.layout.compose_place_list_item;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE;
        }

        @Override
        public ViewHolderForFoursquarePlace newViewHolderInstance(View view) {
            return new ViewHolderForFoursquarePlace(view);
        }


        public class ViewHolderForFoursquarePlace implements ViewHolder {
            private final TextView name;
            private final TextView footer;

            public ViewHolderForFoursquarePlace(View view) {
                name = (TextView) view.findViewById(R.id.name);
                footer = (TextView) view.findViewById(R.id.footer);
            }

            /**
             * Name and footer go through ViewUtil.setTextOrMakeGone, with an empty address turned
             * into null first.
             */
            @Override
            public void populateView(PlaceItem item) {
                ViewUtil.setTextOrMakeGone(name, ((FoursquarePlaceItem) item).place.name);
                ViewUtil.setTextOrMakeGone(footer, getPlaceListItemFooter(((FoursquarePlaceItem) item).place));
            }

            private String getPlaceListItemFooter(FoursquarePlace foursquarePlace) {
                return "".equals(foursquarePlace.address) ? null : foursquarePlace.address;
            }
        }
    }
}
