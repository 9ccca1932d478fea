package com.fenvinor.applibs.entity.model;

import java.io.Serializable;

/**
 * Base of the program view models.
 */
public abstract class ProgramModel implements Serializable {
}
