// Stand-in for the VK ID SDK's VKIDAuthFail (the SDK can't be had here): a failed sign-in with its
// description; Canceled when the user closed it.
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static final class Canceled extends VKIDAuthFail {
        public Canceled(String description) {
            super(description);
        }
    }

    public static final class NoBrowserAvailable extends VKIDAuthFail {
        public NoBrowserAvailable(String description) {
            super(description);
        }
    }
}
