package com.ralsavan.horizontalnumberpicker;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int maxValue = 2130903358;
        public static final int minValue = 2130903361;
        public static final int minusButtonText = 2130903362;
        public static final int plusButtonText = 2130903382;
        public static final int repeatDelay = 2130903396;
        public static final int showLeadingZeros = 2130903420;
        public static final int stepSize = 2130903443;
        public static final int value = 2130903554;
    }

    public static final class bool {
        private bool() {}

        public static final int default_showLeadingZeros = 2130968579;
    }

    public static final class integer {
        private integer() {}

        public static final int default_maxValue = 2131296262;
        public static final int default_minValue = 2131296263;
        public static final int default_stepSize = 2131296264;
        public static final int default_updateInterval = 2131296265;
        public static final int default_value = 2131296266;
    }

    public static final class layout {
        private layout() {}

        public static final int horizontal_number_picker = 2131427388;
    }

    public static final class string {
        private string() {}

        public static final int defaultButtonMinus = 2131624055;
        public static final int defaultButtonPlus = 2131624056;
    }

    public static final class id {
        private id() {}

        public static final int button_minus = 2131230778;
        public static final int button_plus = 2131230779;
        public static final int text_value = 2131231131;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] HorizontalNumberPicker = {
            2130903358, 2130903361, 2130903362, 2130903382,
            2130903396, 2130903420, 2130903443, 2130903554
        };

        public static final int HorizontalNumberPicker_maxValue = 0;
        public static final int HorizontalNumberPicker_minValue = 1;
        public static final int HorizontalNumberPicker_minusButtonText = 2;
        public static final int HorizontalNumberPicker_plusButtonText = 3;
        public static final int HorizontalNumberPicker_repeatDelay = 4;
        public static final int HorizontalNumberPicker_showLeadingZeros = 5;
        public static final int HorizontalNumberPicker_stepSize = 6;
        public static final int HorizontalNumberPicker_value = 7;
    }
}
