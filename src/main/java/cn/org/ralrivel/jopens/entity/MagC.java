/*
 * Marks network magnitudes whose Auto_flag is C; it declares no fields of its own, so it keeps
 * every Mag column and accessor in the same table.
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
@DiscriminatorValue("C")
public class MagC extends Mag {

	private static final long serialVersionUID = 1L;

}
