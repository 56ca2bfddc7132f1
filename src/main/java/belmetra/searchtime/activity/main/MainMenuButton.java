/*
 * Square menu tile inflated from main_button and sized to a quarter of the screen width, with its
 * icon at two thirds of the tile. Each tile starts locked, not clickable and with the coming-soon
 * image shown, until NewMainActivity calls setOpenMenu. A click opens Shop_Activity with the
 * tile's value, title and location extras, then reports the value back through changeMenu.
 */
package belmetra.searchtime.activity.main;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.shop.main.Shop_Activity;

public class MainMenuButton extends LinearLayout{
    private NewMainActivity act;

    private int actSlice = 4;

    public int buttonSize;

    private RelativeLayout icon_iv;
    private ImageView menu_comingsoon_image;

    private String lat = "";
    private String lng = "";
    private String addr = "";
    private String menuTitle;
    private int value = 0;

    /**
     * value becomes the type_num extra and the argument to changeMenu; lat, lng and addr are
     * passed through to Shop_Activity unchanged.
     */
    public MainMenuButton(NewMainActivity act, String title, String lat, String lng, String addr, int value, int menu_icon) {
        super(act);
        LayoutInflater inflater = LayoutInflater.from(act);
        inflater.inflate(R.layout.main_button, this, true);

        this.act = act;
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.value = value;
        menuTitle = title;

        icon_iv = (RelativeLayout)findViewById(R.id.menu_image);
        icon_iv.setBackgroundResource(menu_icon);

        menu_comingsoon_image = (ImageView) findViewById(R.id.menu_comingsoon_image);

        // Runs after the findViewById calls, because changeSize resizes icon_iv and
        // menu_comingsoon_image.
        changeSize();
        setText(title);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
            }
        });

        // Must follow setOnClickListener, which makes the view clickable again; this order keeps
        // the tile locked until setOpenMenu.
        setClickable(false);
        menu_comingsoon_image.setVisibility(View.VISIBLE);
    }

    private void changeSize(){		//act/쭈욱 4등분해서 보여줄수있되록 조정
        // Integer division by actSlice: a 1080 px wide screen gives 270 px tiles, and sm becomes
        // (int)(270 / 1.5) = 180 px.
        buttonSize = act.getResources().getDisplayMetrics().widthPixels / actSlice;
        setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));

        int sm = (int) (buttonSize / 1.5f);		// 메뉴 아이콘 사이즈
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(sm, sm);
        icon_iv.setLayoutParams(lp1);

        // The coming-soon overlay gets the same sm by sm size as the icon so that it covers it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(sm, sm);
        menu_comingsoon_image.setLayoutParams(param);

    }
    private void setText(String text) {	//text처리
        TextView titleTV = (TextView) findViewById(R.id.menu_title);
        titleTV.setText(text);
    }
    private void onMenuClick(){
            startShopAct(menuTitle, value);
    }

    private void startShopAct(String title, int value) {    //menu클릭시 해당페이지로 이동
        Intent i = new Intent(act, Shop_Activity.class);
        i.putExtra("type_num", value);
        i.putExtra("title", title);
        i.putExtra("lat",lat);
        i.putExtra("lng",lng);
        i.putExtra("addr",addr);
        // The shop screen is started first, then the host activity is told which menu value was
        // chosen.
        act.startActivity(i);
        act.changeMenu(value);
    }
    public int getValue() {
        return value;
    }
    /**
     * Unlocks the tile: clicks reach onMenuClick and the coming-soon overlay is hidden but still
     * takes up its space.
     */
    public void setOpenMenu() {
        setClickable(true);
        menu_comingsoon_image.setVisibility(View.INVISIBLE);
    }
}
