/*
 * Inflates the full category grid and fills it with one MainMenuButton per MenuEnum constant, in
 * declaration order, four per row over three row layouts. Every button is also kept in
 * categoryList, and buttonSize records the size the buttons report.
 */
package belmetra.searchtime.activity.main.new_main;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.main.MainMenuButton;

public class MainAllMenu extends RelativeLayout {

    private LinearLayout first_ll;
    private LinearLayout second_ll;
    private LinearLayout third_ll;
    private NewMainActivity act;
    public int buttonSize;
    /**
     * Buttons in creation order, which matches the MenuEnum declaration order.
     */
    public ArrayList<MainMenuButton> categoryList;

    public MainAllMenu(NewMainActivity act) {
        super(act);
        this.act = act;
        LayoutInflater.from(act).inflate(R.layout.main_menu_allmenu, this, true);
        this.categoryList = new ArrayList<>();
        this.initMenu();
    }

    private void initMenu() {

        first_ll = (LinearLayout) findViewById(R.id.first_ll);
        second_ll = (LinearLayout) findViewById(R.id.second_ll);
        third_ll = (LinearLayout) findViewById(R.id.third_ll);

        for (int i = 0; i < MenuEnum.values().length; i++) {
            // i / 4 + 1 picks the row: indices 0-3 go to row 1, 4-7 to row 2 and 8-11 to row 3.
            // The id passed is the constant's index field, not its ordinal.
            addMenu(i / 4 + 1, act.getResources().getString(MenuEnum.values()[i].titleresourceId), MenuEnum.values()[i].index, MenuEnum.values()[i].iconImageId);
        }
    }

    private void addMenu(int row, String pageName, int id, int iconImageId) {

        MainMenuButton category = new MainMenuButton(act, pageName, "", "", "", id, iconImageId);
        categoryList.add(category);
        // Overwritten by each new button, so it ends with the last button's value.
        buttonSize = category.buttonSize;
        // A row outside 1-3 gets no parent view, though the button stays in categoryList.
        if (row == 1)
            first_ll.addView(category);
        else if (row == 2)
            second_ll.addView(category);
        else if (row == 3)
            third_ll.addView(category);
    }


}
