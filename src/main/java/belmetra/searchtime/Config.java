package belmetra.searchtime;

/**
 * Mutable static flag, so any class can change it at runtime.
 */
public class Config {

    //    테스트 모드면 True(기본)으로 해주시고
    public static boolean IS_TEST = true;
    //    배포할 때는 False로 해주세요

}
