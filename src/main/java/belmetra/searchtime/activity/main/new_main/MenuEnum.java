/*
 * Lists the main screen's categories, and each constant carries a title string resource, a numeric
 * index and an icon drawable. Declaration order sets each button's place in the MainAllMenu grid.
 */
package belmetra.searchtime.activity.main.new_main;

import belmetra.searchtime.R;

public enum MenuEnum {


    Eatrey(R.string.menu_eatrey, 1, R.drawable.ic_01),
    Cafe(R.string.menu_cafe, 2, R.drawable.ic_02),
    Bar(R.string.menu_bar, 3, R.drawable.ic_03),
    Beauty(R.string.menu_beauty, 4, R.drawable.ic_04),
    Medical(R.string.menu_medical, 5, R.drawable.ic_05),
    Fashion(R.string.menu_clothing, 6, R.drawable.ic_06),
    Jewellery(R.string.menu_jewellery, 7, R.drawable.ic_07),
    LivingShop(R.string.menu_livingShop, 8, R.drawable.ic_08),
    Leports(R.string.menu_leports, 9, R.drawable.ic_09),
    Accommodation(R.string.menu_accommodation, 10, R.drawable.ic_10),
    Academy(R.string.menu_academy, 11, R.drawable.ic_11),
    Etc(R.string.menu_etc, 12, R.drawable.ic_12);

    MenuEnum(int titleresourceId, int index, int iconImageId) {
        this.titleresourceId = titleresourceId;
        this.index = index;
        this.iconImageId = iconImageId;
    }

    int titleresourceId;

    /**
     * Runs from 1 to 12, one more than the ordinal; MainAllMenu passes it to MainMenuButton as the
     * button id.
     */
    int index;

    int iconImageId;


}
