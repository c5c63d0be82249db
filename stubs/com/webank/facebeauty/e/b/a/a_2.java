/*
 * Stand-in for the maker's face-beauty library (com.webank.facebeauty): its beauty filter (the
 * same as BeautyFilter).
 */
package com.webank.facebeauty.e.b.a;

import com.webank.facebeauty.filter.beauty.BeautyFilter;

public class a_2 extends BeautyFilter {
}
