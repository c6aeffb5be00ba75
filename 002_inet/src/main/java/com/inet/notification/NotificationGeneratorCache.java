package com.inet.notification;
// SHELL
public class NotificationGeneratorCache {

}
