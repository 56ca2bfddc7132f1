/*
 * Handles clicks from the main screen's navigation drawer for NewMainActivity. Most handlers first
 * close the drawer on its start side and then start one screen, while onMenuEvent opens that
 * drawer. onServiceCenterMenuEvent instead shows ServiceCenterDialog and, once it is dismissed,
 * routes on the text it reports to a web page, an email app or the dialer. The activity passed in
 * must hold a DrawerLayout with the id drawer_layout, since each open or close looks it up again.
 */
package belmetra.searchtime.activity.main.new_main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.event.Event_Activity;
import belmetra.searchtime.activity.favorite.Favorite_Shop_Activity;
import belmetra.searchtime.activity.main.ServiceCenterDialog;
import belmetra.searchtime.activity.main.ServiceWebActivity;
import belmetra.searchtime.activity.my_info.MyInfo_Manage_Activity;
import belmetra.searchtime.activity.my_order.MyOrder_Activity;
import belmetra.searchtime.activity.notice.NoticeActivity;
import belmetra.searchtime.activity.setting.Setting_Activity;
import belmetra.searchtime.activity.tutorial.TutorialAvtivity;
import belmetra.searchtime.data.comm.MyCoinSearchData;
import belmetra.searchtime.util.CDialog;

public class MenuManager {

    private final NewMainActivity act;

    /**
     * A tel: URI, used only with ACTION_DIAL, which fills in the dialer without placing the call.
     */
    private static final String phone_number = "tel:15550100";

    private MyCoinSearchData.Data result;

    private CDialog cDialog = new CDialog();

    public MenuManager(NewMainActivity newMainActivity) {
        this.act = newMainActivity;
    }

    /**
     * 마이코인 클릭이벤트
     */
    public void onMyCoinEvent() {
        // The Intent is built with the application context, but startActivity runs on the
        // activity, so the new screen joins the activity's task without FLAG_ACTIVITY_NEW_TASK.
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), MyCoin_Activity.class);
        act.startActivity(intent);
    }

    /**
     * 주문정보 클릭이벤트
     */
    public void onOrderMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), MyOrder_Activity.class);
        act.startActivity(intent);
    }

    /**
     * 관심샵 클릭이벤트
     */
    public void onFavoriteMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), Favorite_Shop_Activity.class);
        act.startActivity(intent);
    }
    /**
     * 내정보관리 클릭이벤트
     */
    public void onUserInfoMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), MyInfo_Manage_Activity.class);
        act.startActivity(intent);
    }

    /**
     * 이벤트 클릭이벤트
     */
    public void onEventMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), Event_Activity.class);
        act.startActivity(intent);
    }

    /**
     * 고객센터 클릭이벤트
     */
    public void onServiceCenterMenuEvent() {
        // Unlike the other handlers this one leaves the drawer open, and the user's choice is
        // acted on only in the dismiss listener.
        ServiceCenterDialog service = new ServiceCenterDialog(act);
        service.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ServiceCenterDialog serviceCenterDialog = (ServiceCenterDialog) dialog;
                // Any text other than online, email or call starts nothing.
                if (serviceCenterDialog.getText().equals("online")) {
                    Intent siteIntent = new Intent(act, ServiceWebActivity.class);
                    // ServiceWebActivity receives the page title and address as the title and url
                    // extras.
                    siteIntent.putExtra("title", act.getResources().getString(R.string.main_online_question));
                    siteIntent.putExtra("url", "http://support.example//service_v1/app/board/qna_list.php");
                    act.startActivity(siteIntent);
                } else if (serviceCenterDialog.getText().equals("email")) {
                    // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:help@support.example"));
                    act.startActivity(intent);
                } else if (serviceCenterDialog.getText().equals("call")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone_number));
                    act.startActivity(intent);
                }
            }
        });
        // The listener is set before show, so every dismissal reaches it.
        service.show();
    }

    /**
     * 설정 클릭이벤트
     */
    public void onSettingMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), Setting_Activity.class);
        act.startActivity(intent);
    }
    /**
     * 공지사항 클릭이벤트
     */
    public void onNoticeMenuEvent() {
        closeEvent();
        Intent intent = new Intent(act.getApplicationContext(), NoticeActivity.class);
        act.startActivity(intent);
    }

    /**
     * 메뉴 버튼 이벤트
     */
    public void onMenuEvent() {
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
    }
    /**
     * 메뉴 버튼 이벤트 닫힘
     */
    private void closeEvent() {
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
    }

    /**
     * 튜토리얼 클릭이벤트
     */
    public void onTutorialEvent() {
        // The drawer is closed first, the same as for the other screen-opening items.
        closeEvent();
        Intent i = new Intent(act.getApplicationContext(), TutorialAvtivity.class);
        act.startActivity(i);
    }
}
