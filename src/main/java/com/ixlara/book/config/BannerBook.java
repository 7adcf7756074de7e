package com.ixlara.book.config;
public class BannerBook { }
