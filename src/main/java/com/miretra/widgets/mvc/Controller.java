package com.miretra.widgets.mvc;

/**
 * The controller packaged with an application; an application context holds one once its view is
 * set up.
 */
public class Controller {
}
