/*
 * Syncs an IParams object and returns a boolean result.
 */
package com.fenvinor.applibs.service;

 public interface IParamsSync {

     boolean sync(IParams params);
}
