/*
 * Submits a shop review from the constructor and keeps the reply's meta code, state and msg. An
 * empty filePath sends shop_id, user_id, desc and grade as a plain form POST; any other path
 * builds a UTF-8 multipart body with the same four fields as text parts and the file as a binary
 * part named image, sent through NetworkUtil.FilePostHttp. Both paths use the same review_insert
 * URL and parse the reply the same way.
 */
package belmetra.searchtime.data.shop;

import android.os.Build;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class InsertReviewData implements Serializable {

    public Meta meta;

    public InsertReviewData(String session_key, String shop_id, String user_id, String desc, String grade, String filePath) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("shop_id", shop_id));
        parameters.add(new BasicNameValuePair("user_id", user_id));
        parameters.add(new BasicNameValuePair("desc", desc));
        parameters.add(new BasicNameValuePair("grade", grade));


        L.e("InsertReviewData", "test : InsertReviewData : " + "https://api-server.example:444/service_v1/v2/shop/review_insert.php : " + parameters.toString());
        L.e("InsertReviewData", "test : filePath : " + filePath);

        String respone = "";
        // filePath must not be null, since equals is called on it before any try; an empty string
        // means the review has no image.
        if (filePath.equals("")) {

            String url = "https://api-server.example:444/service_v1/v2/shop/review_insert.php";
            respone = NetworkUtil.PostHttp(session_key, url, parameters);

        } else {
            MultipartEntityBuilder meb = MultipartEntityBuilder.create();
            meb.setCharset(Charset.forName("UTF-8"));
            // Browser-compatible mode lays out the parts the way web browsers send multipart
            // forms.
            meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {
                ContentType contentType;
                // StandardCharsets exists on Android only from API level 19, so older devices name
                // the charset by string; both branches give text/plain in UTF-8.
                if (Build.VERSION.SDK_INT >= 19) {
                    contentType = ContentType.create("text/plain", StandardCharsets.UTF_8);
                } else {
                    contentType = ContentType.create("text/plain", "UTF-8");
                }

                // ContentType val = TextPlain with UTF-8
                meb.addTextBody("shop_id", shop_id, contentType);
                meb.addTextBody("user_id", user_id, contentType);
                meb.addTextBody("desc", desc, contentType);
                meb.addTextBody("grade", grade, contentType);

            } catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

            // Added outside the try, so if a text part failed the request still goes out with the
            // image and whatever text parts were added.
            meb.addBinaryBody("image", new File(filePath));

            String url = "https://api-server.example:444/service_v1/v2/shop/review_insert.php";
            respone = NetworkUtil.FilePostHttp(session_key, url, meb);
        }

        L.e("InsertReviewData", "test : InsertReviewData : " + respone);
        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

        } catch (Exception e) {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }


    public class Meta implements Serializable {
        public String state;
        public String code;
        public String msg;

        public Meta() {
            state = "";
            code = "";
            msg = "";
        }
    }


}
