/*
 * Adds only a type to Phase. Its rows sit in the shared Phase table marked by Auto_flag "A", which
 * the provider uses to load them back as PhaseA.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

/**
 * 自动测震震相实体类.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("A")
public class PhaseA extends Phase {
	private static final long serialVersionUID = -1L;

}
