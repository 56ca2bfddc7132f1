package belmetra.searchtime.data.shop;

import java.io.Serializable;

/**
 * A plain holder with every value stored as a string. Numeric fields default to "0", so they still
 * parse when the server omits them.
 */
public class ShopData implements Serializable {

    public String s_id = "0"; //스토어 아이디
    public String s_name = ""; //스토어 제목
    public String s_desc = ""; //스토어 설명
    public String s_address = ""; //스토어 주소
    public String s_phone = ""; //스토어 핸드폰
    public String s_condition = ""; //스토어 주변에 대한 간단한설명
    public String s_activation = ""; //스토어 활성화 여부
    public String s_img = ""; //스토어 이미지
    public String s_latitude = "0"; //스토어 위도
    public String s_longitude = "0"; //스토어 경도
    public String s_is_opened = "0"; //스토어 오픈 여부
    public String distance = "0"; //거리
    public String s_min_money = "0"; //최소주문금액
    public String s_feature = ""; //가게 특징
    public String s_thumbnail = ""; //가게 썸네일

}
