package com.ixlara.book.bookstore;
public class RechargeInfo { }
