/*
 * Adds nothing: it shows PageActivity's page, whose return control finishes it.
 */
package com.tordevia.tangshan.page;

public class FillPlaceActivity extends PageActivity
{
}
