/*
 * Contract for decoded objects, each reporting its numeric group and variation.
 */
package com.garvozo.dnp3.objects;

public interface Dnp3Object {

    int getGroup();

    int getVariation();

}
