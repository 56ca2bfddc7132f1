/*
 * Loads one page of a shop's reviews and parses the reply's data array into Data entries, each
 * with its own list of Comment replies. It posts shop_id, user_id, page and count with the
 * session, and everything is done in the constructor. A reply whose meta cannot be parsed sets
 * meta.code to "-1" with the exception message. A failure inside the data array is only logged,
 * which keeps the meta values and every review added before it.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/*
상점의 리뷰 목록을 불러오기 위한 데이터
 */

public class ShopReviewListData implements Serializable {
    public Meta meta = new Meta();

    public class Meta implements Serializable {
        public String state = "";
        public String code = "";
        public String msg = "";
    }


    /**
     * One entry of a review's comment array; all four keys must be present, or parsing of the page
     * stops.
     */
    public class Comment implements Serializable {
        public String src_id = "";
        public String src_sr_id = "";
        public String src_comment = "";
        public String src_write_date = "";
    }

    /**
     * One review with its replies; every key except u_img is required, or the page loop ends at
     * this review.
     */
    public class Data implements Serializable{
        public String u_img = "";
        public String u_nick = "";
        public String sr_id = "";
        public String sr_shop_id = "";
        public String sr_user_id = "";
        public String sr_desc = "";
        public String sr_grade = "0";
        public String sr_img = "";
        public String sr_date = "";

        public ArrayList<Comment> comment = new ArrayList<>();
    }
    public ArrayList<Data> result = new ArrayList<>();


    public ShopReviewListData(String session, String shop_id, String user_id, String start, String count)
    {
        //상점의 리뷰 목록을 요청한다.
        String sendString = "https://api.shop-service.example:444/app_v1/v2/shop/review_list.php";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("shop_id",shop_id));
        data.add(new BasicNameValuePair("user_id",user_id));
        // The start argument is sent under the page key.
        data.add(new BasicNameValuePair("page",start));
        data.add(new BasicNameValuePair("count",count));
        String json = NetworkUtil.PostHttp(session, sendString, data);

        //받아온 데이터를 다시 파싱해서 Meta데이터에 저장한다.
        try {
            // Meta is parsed first, so a reply lacking it fails before any review is read.
            JSONObject jsonObject = new JSONObject(new JSONObject(json).get("meta").toString());

            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            //meta 데이터가 있으면 data값을 받아온다.
            try {

                //리뷰 데이터 파싱
                JSONArray jsonArray = new JSONArray(new JSONObject(json).get("data").toString());

                //data 배열만큼 데이터를 result 리스트에 넣어준다.
                for (int i = 0; i < jsonArray.length(); i++) {

                    Data d = new Data();

                    JSONObject object = jsonArray.getJSONObject(i);

                    try  {
                        d.u_img = object.get("u_img").toString();
                    }catch (Exception e){
                        // A missing u_img is the one gap tolerated per review; the review is kept
                        // with an empty image.
                        d.u_img = "";
                    }

                    d.u_nick = object.get("u_nick").toString();
                    d.sr_id = object.get("sr_id").toString();
                    d.sr_shop_id = object.get("sr_shop_id").toString();
                    d.sr_user_id = object.get("sr_user_id").toString();
                    d.sr_desc = object.get("sr_desc").toString();
                    d.sr_grade = object.get("sr_grade").toString();
                    d.sr_img = object.get("sr_img").toString();
                    d.sr_date = object.get("sr_date").toString();

                    // The comment array is required. If it is missing or not an array, the
                    // exception ends the whole page loop and this review and all later ones are
                    // dropped. An empty array just gives no comments.
                    JSONArray jsonArray2 = new JSONArray(object.get("comment").toString());

                    for(int j=0; j<jsonArray2.length(); j++){

                        JSONObject object2 = jsonArray2.getJSONObject(j);

                        Comment comment = new Comment();

                        comment.src_id = object2.get("src_id").toString();
                        comment.src_sr_id = object2.get("src_sr_id").toString();
                        comment.src_comment = object2.get("src_comment").toString();
                        comment.src_write_date = object2.get("src_write_date").toString();

                        d.comment.add(comment);
                    }

                    // A review is added only after all its comments are parsed, so result never
                    // holds a half-built review.
                    result.add(d);
                }

            }  catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

        } catch (Exception e) {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }



}
