package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCUserAccountAttribute extends IDCAccountAttribute {
}
