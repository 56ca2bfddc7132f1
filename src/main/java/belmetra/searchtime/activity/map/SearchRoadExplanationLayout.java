/*
 * Fills a bottom-sheet panel with a vertical route description: a title with the total duration, a
 * "my location" row, one row per route step, and a final pin row named after the destination shop.
 * addList clears the panel and drives the build. Step 0 supplies only the duration, and each later
 * step becomes a plain text row or a colored transit card, depending on the mode. setBottom must
 * be called before addList, because the title row posts a task that sets the sheet's peek height
 * to the title's measured height.
 */
package belmetra.searchtime.activity.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.data.map.SearchSteps;
import belmetra.searchtime.util.NetworkUtil;

public class SearchRoadExplanationLayout extends LinearLayout {

    /**
     * The two marker types are negative, so they never equal the step icon values 0 and 1.
     */
    private static int MY_ICON = -1;
    private static int PIN_ICON = -2;
    private static int CAR_ICON = 1;
    private static int WALK_ICON = 0;

    private static String TRANSIT_MODE = "transit";
    private static String DRIVE_MODE = "drive";
    private static String WAlK_MODE = "walking";


    private LinearLayout scrollLayout;
    private Context context;
    private BottomSheetBehavior bottomSheetBehavior;
    private String lastShopName;

    public SearchRoadExplanationLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_road_scroll_layout, this, true);
        scrollLayout = (LinearLayout) findViewById(R.id.ll_search_load);
        this.context = context;

    }

    /**
     * Throws on an empty list, because step 0 is read unconditionally.
     */
    public void addList(ArrayList<SearchSteps> steps, String mode, String lastShop){
        scrollLayout.removeAllViews();
        lastShopName = lastShop;
        SearchSteps first = steps.get(0);
        addTitle(first.duration);
        addFirstStep(first);
        addExplantion(steps,mode);
    }

    /**
     * Both loops start at index 1 because step 0 was already used for the title.
     */
    private void addExplantion(ArrayList<SearchSteps> steps, String mode){
        if(mode.equals(TRANSIT_MODE)){
            for(int i = 1; i < steps.size(); i++){
                SearchSteps step = steps.get(i);
                // In transit mode only the first sub-step of each step is shown, and a step with
                // no sub-steps adds no row.
                if(step.subSteps.size() > 0){
                    SearchSteps subStep = step.subSteps.get(0);
                    if(subStep.type.equals("WALKING"))
                        addWalkItem(getResources().getString(R.string.walking)+subStep.duration, WALK_ICON);
                    else if(subStep.type.equals("DRIVE"))
                        addWalkItem(getResources().getString(R.string.drive)+subStep.duration, CAR_ICON);
                    else addTrasitItem(subStep);
                }
            }
        }

        else {
            for(int i = 1; i < steps.size(); i++){
                SearchSteps step = steps.get(i);
                String html = step.html_instructions;
                // Instructions arrive as HTML and are reduced to plain text; any type other than
                // "DRIVING" gets the walking icon.
                if(step.type.equals("DRIVING")) addWalkItem(Html.fromHtml(html).toString(), CAR_ICON);
                else addWalkItem(Html.fromHtml(html).toString(), WALK_ICON);
            }
        }

        // Added in both modes as the last row.
        addWalkItem(lastShopName, PIN_ICON);
    }

    public void addTitle(String time){
        final SearchLoadMapTitleItem item = new SearchLoadMapTitleItem(context, time);
        scrollLayout.addView(item);
        // Deferred with post so the height is read after the item has been laid out; before
        // layout, getHeight returns 0.
        item.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setPeekHeight(item.getHeight());
            }
        });
    }

    public void addFirstStep(SearchSteps step){
       addWalkItem(getResources().getString(R.string.my_location), MY_ICON);
    }



    public void addWalkItem(String text, int type){
        SearchLoadMapItem item = new SearchLoadMapItem(context);
        item.expanded.setText(text);
        // MY_ICON hides first_dot because it marks the first row, and PIN_ICON hides last_dot
        // because it marks the last. WALK_ICON keeps the layout's default icon.
        if(type == MY_ICON) {
            item.icon.setBackgroundResource(R.drawable.ic_mylocation);
            item.first_dot.setVisibility(View.INVISIBLE);
        }
        else if(type == PIN_ICON){
            item.icon.setBackgroundResource(R.drawable.map_pin);
            item.last_dot.setVisibility(View.INVISIBLE);
        }
        else if(type == CAR_ICON){
            item.icon.setBackgroundResource(R.drawable.ic_car_circle);
        }

        scrollLayout.addView(item);
    }

    public void addTrasitItem(SearchSteps item){
        SearchLoadTrasitMapItem trasitItem = new SearchLoadTrasitMapItem(context);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // line_color must be a valid color string.
        trasitItem.lineImage.setBackgroundColor(Color.parseColor(item.line_color));
        // The icon value gets an "http:" prefix before going through NetworkUtil.rewriteUrl. Glide
        // then scales the image to 30x30 pixels and caches both the source and the resized image
        // on disk.
        Glide.with(context).load(NetworkUtil.rewriteUrl("http:"+item.icon)).apply(new RequestOptions().override(30, 30).diskCacheStrategy(DiskCacheStrategy.ALL)).into(trasitItem.startIcon);
        trasitItem.start.setText(item.departure_stop_name);
        trasitItem.line_num.setText(item.line_short_name);
        trasitItem.setcolor(item.line_color);
        trasitItem.line.setText(item.headsign);
        // num_stops is followed directly by the localized suffix.
        trasitItem.diesel.setText(item.num_stops+getResources().getString(R.string.stops));
        trasitItem.end.setText(item.arrival_stop_name);
        scrollLayout.addView(trasitItem);
    }


    public class SearchLoadMapItem extends LinearLayout {
        public ImageView first_dot;
        public ImageView icon;
        public ImageView last_dot;
        public TextView expanded;
        public SearchLoadMapItem(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.search_map_walk_explanation_item, this, true);
            first_dot = (ImageView) this.findViewById(R.id.first_dot);
            icon = (ImageView) this.findViewById(R.id.icon);
            last_dot = (ImageView) this.findViewById(R.id.last_dot);
            expanded = (TextView) this.findViewById(R.id.expanded);
        }
    }

    public class SearchLoadTrasitMapItem extends LinearLayout{
        public ImageView startIcon;
        public FrameLayout srart_icon_layout;
        public TextView endIcon;
        public FrameLayout end_icon_layout;
        public ImageView lineImage;
        public TextView start;
        public TextView line_num;
        public TextView line;
        public TextView diesel;
        public TextView end;

        public SearchLoadTrasitMapItem(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.search_map_trasit_explanation_item, this, true);
            startIcon = (ImageView) this.findViewById(R.id.srart_icon);
            lineImage = (ImageView) this.findViewById(R.id.line_image);
            endIcon = (TextView) this.findViewById(R.id.end_icon_text);
            srart_icon_layout = (FrameLayout) this.findViewById(R.id.srart_icon_layout);
            end_icon_layout = (FrameLayout) this.findViewById(R.id.end_icon_layout);
            start = (TextView) this.findViewById(R.id.start);
            line_num = (TextView) this.findViewById(R.id.line_num);
            line = (TextView) this.findViewById(R.id.line);
            diesel = (TextView) this.findViewById(R.id.diesel);
            end = (TextView) this.findViewById(R.id.end);
        }

        /**
         * One parsed color tints the line number background and both stop icon frames, so the card
         * matches the line's color.
         */
        public void setcolor(String color){
            int trasitColor = Color.parseColor(color);
            line_num.setBackgroundColor(trasitColor);
            srart_icon_layout.setBackgroundTintList(ColorStateList.valueOf(trasitColor));
            end_icon_layout.setBackgroundTintList(ColorStateList.valueOf(trasitColor));
        }
    }

    public class SearchLoadMapTitleItem extends LinearLayout{
        public SearchLoadMapTitleItem(Context context, String time) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.search_map_title_explanation_item, this, true);
            TextView totalTime = (TextView) findViewById(R.id.total_time);
            totalTime.setText(time);
        }
    }


    /**
     * Must be set before addList, because the title row's posted task dereferences it.
     */
    public void setBottom(BottomSheetBehavior bottom){
        bottomSheetBehavior = bottom;
    }
}
