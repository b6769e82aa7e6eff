package com.brimelio.barometer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int NO=0x7f060007;
        public static final int OK=0x7f060005;
        public static final int YES=0x7f060006;
        public static final int app_name=0x7f060000;
        public static final int clearRecordedPressure=0x7f06000b;
        public static final int delete=0x7f060003;
        public static final int deleteconfirm=0x7f060004;
        public static final int displayAsGauge=0x7f060009;
        public static final int displayAsGraph=0x7f060008;
        public static final int help=0x7f060002;
        public static final int noBaroSensorDetected=0x7f06000d;
        public static final int noRecordedPressure=0x7f06000c;
        public static final int recordCurrentPressure=0x7f06000a;
        public static final int settings=0x7f060001;
    }
    public static final class menu {
        public static final int options_menu=0x7f070000;
    }
    public static final class id {
        public static final int currentPressure=0x7f080003;
        public static final int delete=0x7f080007;
        public static final int help=0x7f080009;
        public static final int my_barographview=0x7f080002;
        public static final int my_barometerview=0x7f080001;
        public static final int recordPressure=0x7f080006;
        public static final int recordedPressure=0x7f080004;
        public static final int settings=0x7f080008;
        public static final int switchDisplayMode=0x7f080005;
        public static final int switcher=0x7f080000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
    public static final class array {
        public static final int graphRangeArray=0x7f050002;
        public static final int graphRangeValues=0x7f050003;
        public static final int listArray=0x7f050000;
        public static final int listValues=0x7f050001;
        public static final int rangeArray=0x7f050004;
        public static final int rangeValues=0x7f050005;
    }
}
