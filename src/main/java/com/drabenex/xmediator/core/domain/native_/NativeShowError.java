package com.drabenex.xmediator.core.domain.native_;

import org.jetbrains.annotations.NotNull;

/**
 * Represents errors that can occur when showing native ads
 */
public abstract class NativeShowError {
    /**
     * Native ad was capped and cannot be shown
     */
    public static final class Capped extends NativeShowError {
        /**
         * Unlike most cases, Capped has no shared INSTANCE and no ruleId field. Its text always
         * prints ruleId=null, and since equals is not overridden, two Capped objects never compare
         * equal.
         */
        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Capped(ruleId=null)";
        }
    }

    /**
     * User is blocked from being shown native ads
     */
    public static final class Blocked extends NativeShowError {
        /**
         * The singleton cases rely on identity. Compare against INSTANCE or use instanceof, since
         * equals is not overridden.
         */
        @NotNull
        public static final Blocked INSTANCE = new Blocked();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Blocked";
        }
    }

    /**
     * Native ad was destroyed and cannot be shown
     */
    public static final class Destroyed extends NativeShowError {
        @NotNull
        public static final Destroyed INSTANCE = new Destroyed();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Destroyed";
        }
    }

    /**
     * Native ad failed to load
     */
    public static final class FailedToLoad extends NativeShowError {
        @NotNull
        public static final FailedToLoad INSTANCE = new FailedToLoad();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.FailedToLoad";
        }
    }

    /**
     * Native ad hasn't been loaded yet
     */
    public static final class NotRequested extends NativeShowError {
        @NotNull
        public static final NotRequested INSTANCE = new NotRequested();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.NotRequested";
        }
    }

    /**
     * Native ad is still being loaded
     */
    public static final class Loading extends NativeShowError {
        @NotNull
        public static final Loading INSTANCE = new Loading();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Loading";
        }
    }

    /**
     * Native ad is no longer available
     */
    public static final class NoLongerAvailable extends NativeShowError {
        @NotNull
        public static final NoLongerAvailable INSTANCE = new NoLongerAvailable();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.NoLongerAvailable";
        }
    }

    /**
     * Native ad failed to show due to an unexpected error
     */
    public static final class Unexpected extends NativeShowError {
        @NotNull
        public static final Unexpected INSTANCE = new Unexpected();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Unexpected";
        }
    }

    /**
     * Native ad failed to show, with the adapter's error code if known
     */
    public static final class FailedToShow extends NativeShowError {
        /**
         * Null means the adapter gave no code. Equality is by identity, so two FailedToShow
         * objects with the same code are not equal.
         */
        public final Integer adapterCode;

        /**
         * Used when no adapter code is known. toString then prints adapterCode=null.
         */
        public FailedToShow() {
            this(null);
        }

        public FailedToShow(Integer adapterCode) {
            this.adapterCode = adapterCode;
        }

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.FailedToShow(adapterCode=" + this.adapterCode + ')';
        }
    }
}
