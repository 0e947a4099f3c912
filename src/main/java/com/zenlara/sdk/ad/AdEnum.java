/*
 * Groups the SDK's fixed codes: network types, carriers and click actions as enums carrying
 * numeric values, plus ad sources and ad types as plain constants. Code elsewhere matches protocol
 * fields against these values, not against enum ordinals.
 */
package com.zenlara.sdk.ad;

public class AdEnum {
    public static enum NetworkType {
        /**
         * Each type has a connection code, a permission value that is a distinct power of two (1,
         * 2, 4, 8, 16) and a lowercase name; e.g. WIFI and NET_4G together form the mask 2|16 =
         * 18.
         */
        UNKNOWN(0, 1, "unknown"), WIFI(1, 2, "wifi"), NET_2G(2, 4, "2g"), NET_3G(3, 8, "3g"), NET_4G(4, 16, "4g");

        NetworkType(int _connValue, int _permValue, String _nameValue) {
            this.connValue = _connValue;
            this.permValue = _permValue;
            this.nameValue = _nameValue;
        }

        private int connValue;
        private int permValue;
        private String nameValue;

        public final int getConnValue() {
            return connValue;
        }

        public final int getPermValue() {
            return permValue;
        }

        public final String getNameValue() {
            return nameValue;
        }
    }

    public enum Carrier {
        /**
         * Declaration order differs from the values: UNKNOWN is 3 while CMCC, CUCC and CTCC are 0
         * to 2, so getValue rather than ordinal gives the code.
         */
        UNKNOWN(3), CMCC(0), CUCC(1), CTCC(2);

        private int value;

        Carrier(int _value) {
            this.value = _value;
        }

        public final int getValue() {
            return value;
        }
    }

    public enum ClickAction {
        /**
         * Compared in AdClick with AdProtocol.getAdvertisementType; any other value opens nothing
         * through the URL path and is not click-tracked.
         */
        Interaction(0), ShowWebView(1), DownLoadApp(2);

        private int value;

        public final int getValue() {
            return value;
        }

        ClickAction(int _value) {
            this.value = _value;
        }
    }

    /**
     * Compared as strings with AdProtocol.getDescriptionType in AdContent, e.g. GDT matches "1".
     */
    public class AdSource {
        public final static int GDT = 1;
        public final static int CHUANGBIAN = 3;
        public final static int SSP = 10000;
    }

    /**
     * String codes, passed as adType to AdContent and used in local file path lookups.
     */
    public class AdType {
        public final static String SPLASHAD = "0";
        public final static String BANNERAD = "1";
        public final static String INTERSTITIAAD = "2";
        public final static String STREAMAD = "3";
        public final static String SUSPENDAD = "4";
    }
}
