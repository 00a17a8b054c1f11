/*
 * Lets an implementing object receive the app's SeedData through one setter.
 */
package com.rennovio.request.model;

public interface ContainsSeedData {
    void setSeedData(SeedData data);
}
