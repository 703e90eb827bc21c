package com.torvelor.catwalksinphone.gdpr;

/**
 * Answer codes follow ConsentAnswers.describe.
 */
public interface ConsentListener {

    /**
     * @param answer 0 - agreed, 1 - disagreed
     */
    void onConsentAnswer(int answer);
}
