// Stand-in for Firebase Remote Config's settings (com.google.firebase.remoteconfig), not the real library.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        /** How long fetched values are reused before the next fetch asks the console again (12 hours unless set). */
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
