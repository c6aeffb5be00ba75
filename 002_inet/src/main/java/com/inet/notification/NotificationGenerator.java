package com.inet.notification;
// SHELL
public interface NotificationGenerator {

}
