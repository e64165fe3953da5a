package com.zenvira.library;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;

/**
 * Runs alone in the pom's safe-area-malformed execution, where CARDCOUNTER_SAFE_AREA holds three
 * fields instead of four.
 */
public class SafeAreaMalformedTest extends AppTestBase {

    @Test
    public void aSafeAreaWithoutFourFieldsGivesAnEmptyRect() {
        start("log");
        assertEquals(new RectF(), CoreActivity.getSafeAreaRectF());
    }
}
