package com.inet.notification;
// SHELL
public class NotificationTimer {

}
