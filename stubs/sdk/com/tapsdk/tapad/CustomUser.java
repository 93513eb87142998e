// Stand-in for the TapAd SDK (com.tapsdk.tapad); not the vendor's code.
package com.tapsdk.tapad;

public class CustomUser {

    public static class Builder {

        public Builder withRealAge(int realAge) {
            return this;
        }

        public Builder withRealSex(int realSex) {
            return this;
        }

        public Builder withAvatarSex(int avatarSex) {
            return this;
        }

        public Builder withAvatarLevel(int avatarLevel) {
            return this;
        }

        public Builder withNewUserStatus(int newUserStatus) {
            return this;
        }

        public Builder withPayedUserStatus(int payedUserStatus) {
            return this;
        }

        public Builder withBeginMissionFinished(int beginMissionFinished) {
            return this;
        }

        public Builder withAvatarPayedToolCnt(int avatarPayedToolCnt) {
            return this;
        }

        /**
         * Every with* value is dropped here; the real builder puts them in the user.
         */
        public CustomUser build() {
            return new CustomUser();
        }
    }
}
