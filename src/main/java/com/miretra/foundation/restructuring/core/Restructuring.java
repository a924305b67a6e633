package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.restructuring.session.RestructuringSession;

/**
 * The restructuring state of an open model as the codemap windowlets know it; see
 * RestructuringSession.
 */
public class Restructuring extends RestructuringSession {
}
