package norroren.com;

/**
 * Constants shared by the SDK: build type, default storage names and headers, endpoints, event
 * types and statuses, swipe and orientation directions.
 */
public final class Constant {

    public static final class Build {
        public enum TYPE {
            DEV, PROD
        }
    }

    public static final class DEFAULT_VALUE {
        // Stored configuration file in internal storage and the bundled asset it starts from.
        public static final String CONFIG_STORAGE = "norroren_config.json";
        public static final String DEFAULT_CONFIG_STORAGE = "norroren_default_config.json";
        public static final String HEADER_IDENTIFIER = "X-Norroren-Identifier";
        public static final String HEADER_TOKEN = "X-Norroren-Token";
        public static final int READ_BLOCK_SIZE = 1024;
    }

    public static final class URL {
        public static final String CONFIG_URL = "http://localhost:5551/config";
    }

    public static final class EVENT {

        /**
         * Each type carries the id sent as "et" in the event detail.
         */
        public enum TYPE {
            /**
             * Each value must equal its position plus one, because NorrorenExample maps "et" back
             * through values()[et - 1]. New types go at the end with the next value.
             */
            SESSION_START(1), SESSION_END(2), VIEW_START(3), VIEW_END(4), NATIVE_PAGE_VIEW(5),
            NATIVE_DEVICE(6), CLICK(7), SESSION_INTERNAL_PROPERTIES(8), CUSTOM_EVENT(9),
            SESSION_PROPERTY(10), USER_PROPERTY(11), DEVICE_ORIENTATION(12), SWIPE(13), SHAKE(14),
            PINCH(15), IDENTITY(16), MERGE_SESSION(17), CRASH(18), SCROLL_OFFSET(19),
            FRAME_SIZE(20);

            private final int value;

            TYPE(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        public enum STATUS {
            /**
             * These are stored by name, as CreateVideoTask does with CREATING, so renaming one
             * leaves rows that were already saved under the old name.
             */
            READY_TO_UPLOAD, UPLOADING, UPLOADED, TEMP, CREATING
        }
    }

    public static final class SWIPE {

        public enum Direction {
            UP(1), DOWN(2), LEFT(3), RIGHT(4);

            private final int value;

            Direction(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * Angle in degrees, 0 to the right and 90 up; each direction takes the 90-degree
             * sector centred on its angle.
             */
            public static Direction get(double angle) {
                // A boundary angle belongs to the sector above it: 45 is UP, 135 LEFT, 225 DOWN
                // and 315 RIGHT. Anything outside 45 to 315, including negatives and values from
                // 360 up, gives RIGHT, so 450 gives RIGHT rather than UP.
                if (angle >= 45 && angle < 135) {
                    return UP;
                } else if (angle >= 135 && angle < 225) {
                    return LEFT;
                } else if (angle >= 225 && angle < 315) {
                    return DOWN;
                }
                return RIGHT;
            }
        }
    }

    public static final class ORIENTATION {

        public enum Direction {
            PORTRAIT(0), REVERSE_LANDSCAPE(90), REVERSE_PORTRAIT(180), LANDSCAPE(270);

            private final int angle;

            Direction(int angle) {
                this.angle = angle;
            }

            /**
             * Only 0, 90, 180 and 270 match; any other angle, such as 45, gives PORTRAIT.
             */
            public static Direction fromAngle(int angle) {
                for (Direction direction : values()) {
                    if (direction.angle == angle) {
                        return direction;
                    }
                }
                return PORTRAIT;
            }
        }
    }
}
