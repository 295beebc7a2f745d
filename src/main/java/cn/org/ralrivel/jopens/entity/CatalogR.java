/*
 * Carries no fields of its own. It only binds the discriminator value "R", so rows of the shared
 * Catalog table with that value load as this type.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity()
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue("R")
public class CatalogR extends Catalog {

	private static final long serialVersionUID = 1L;

}
