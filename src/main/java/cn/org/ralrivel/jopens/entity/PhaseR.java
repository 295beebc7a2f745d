/*
 * Same columns and defaults as Phase. Only the Auto_flag value "R" in the shared table
 * distinguishes these rows and makes the provider load them as PhaseR.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("R")
public class PhaseR extends Phase {
	private static final long serialVersionUID = 1L;

}
