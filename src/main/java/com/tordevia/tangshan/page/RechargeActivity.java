/*
 * Adds nothing to PageActivity: its page layout, with a return control that finishes it.
 */
package com.tordevia.tangshan.page;

public class RechargeActivity extends PageActivity
{
}
