/*
 * Carries no extra state beyond Phase. Rows whose Auto_flag is "I" in the shared table are loaded
 * as PhaseI, and persisting one writes that value.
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
@DiscriminatorValue("I")
public class PhaseI extends Phase {
	private static final long serialVersionUID = 1L;
}
