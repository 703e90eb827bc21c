/*
 * Maps a consent answer code to a short label; any code outside -1 through 2 gets "unknown"
 * followed by the number.
 */
package com.torvelor.catwalksinphone.gdpr;

public class ConsentAnswers {

    public static String describe(int answer) {
        switch (answer) {
            case -1: return "not answered yet";
            case 0: return "agreed";
            case 1: return "disagreed";
            case 2: return "not in a GDPR country";
        }
        return "unknown (" + answer + ")";
    }
}
