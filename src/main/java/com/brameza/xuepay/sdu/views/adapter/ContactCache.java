package com.brameza.xuepay.sdu.views.adapter;

/** Made by the phone contacts screen alongside its repository; the screen keeps it for its lifetime. */
public class ContactCache {
}
