package com.hg.game;

/**
 * The item that the native game hands to HGMainActivity.Pay.
 */
public class Product {
}
