/*
 * Groups Modification entries as a sequence of modification elements; the schema requires at least
 * one, though an empty list is not rejected here.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modifications", propOrder = { "modification" })
public class Modifications
  implements Serializable
{

  @XmlElement(required = true)
  protected List<Modification> modification;

  // Live list, created on the first call; there is no setter, so entries are added to it.
  public List<Modification> getModification()
  {
    if (this.modification == null) {
      this.modification = new ArrayList();
    }
    return this.modification;
  }
}
