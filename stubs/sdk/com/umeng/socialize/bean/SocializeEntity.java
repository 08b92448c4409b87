/*
 * Stand-in for the Umeng share SDK: the share service's entity, handed to a share's listener,
 * which reads nothing of it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
