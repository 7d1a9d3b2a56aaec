package cn.teltaren.coolschool.model.page;

/**
 * Pages of the user's messages (message/items); no filter.
 */
public class MessageDynamicPage extends Page {

}
