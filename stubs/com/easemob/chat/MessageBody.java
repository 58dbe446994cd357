/*
 * Stand-in for the chat SDK's message body, written for this project because the SDK can't be had
 * here.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
