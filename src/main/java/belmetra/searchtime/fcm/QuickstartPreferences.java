package belmetra.searchtime.fcm;

/**
 * Action names for local broadcasts, and receivers must register the same strings.
 */
public class QuickstartPreferences {
    /**
     * 토큰 발행 과정을 알리는 브로드캐스트 액션 이름
     */
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_READY = "registrationReady";
}
