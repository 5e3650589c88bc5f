/*
 * A serializable reading position: an index plus either a tag (paraIndex and elemIndex) or a
 * percentage within that index, with -1 marking unset fields. Positions are ordered by index
 * first, then by tag or percentage. isBiggerThan and isSmallerThan choose the comparison from this
 * object's isUsePercent flag alone and ignore the argument's flag.
 */
package com.galvovex.apabikit.domain.doc;

import java.io.Serializable;

public class DocPositionInfo implements Serializable
{
    private static final long serialVersionUID = -1435050421848899811L;
    public int index = -1;
    public int paraIndex = -1;
    public int elemIndex = -1;

    private static final float DELTA_PERCENT = 0.001f;// for float compare
    public float percent = 0.0f;
    public boolean isUsePercent = false;

    public boolean isUsePercent()
    {
        return isUsePercent;
    }

    public void setUsePercent()
    {
        this.isUsePercent = true;
    }

    /**
     * Both fields must be set; a position with only one of them set is neither a tag nor a
     * non-tag, so it wins neither tag comparison below.
     */
    public boolean isTag()
    {
        return paraIndex != -1 && elemIndex != -1;
    }

    public boolean isNotTag()
    {
        return paraIndex == -1 && elemIndex == -1;
    }

    /**
     * return this > posInfo
     * 
     * @param posInfo
     * @return
     */
    public boolean isBiggerThan(DocPositionInfo posInfo)
    {
        if (isUsePercent)
        {
            return isBiggerPercentThan(posInfo);
        }
        else
        {
            return isBiggerPositionThan(posInfo);
        }

    }

    /**
     * return this < posInfo
     * 
     * @param posInfo
     * @return
     */
    public boolean isSmallerThan(DocPositionInfo posInfo)
    {
        if (isUsePercent)
        {
            return isSmallerPercentThan(posInfo);
        }
        else
        {
            return isSmallerPositionThan(posInfo);
        }
    }

    /**
     * At equal index an untagged position ranks below any tagged one, so (2,0,5) is bigger than
     * (2,-1,-1). Two tags compare by paragraph and then by element, and equal positions return
     * false in both directions.
     */
    public boolean isBiggerPositionThan(DocPositionInfo posInfo)
    {
        boolean ret = false;

        do
        {
            if (index > posInfo.index)
            {
                ret = true;
                break;
            }

            if (index == posInfo.index)
            {
                // At the same index, only a tagged position can rank above posInfo.
                if ((posInfo.isNotTag() && isTag())
                        || (isTag() && (paraIndex > posInfo.paraIndex || (paraIndex == posInfo.paraIndex && elemIndex > posInfo.elemIndex))))
                {
                    ret = true;
                    break;
                }
            }

        } while (false);

        return ret;
    }

    /**
     * This mirrors isBiggerPositionThan: at equal index, only a tagged posInfo can rank above this
     * position.
     */
    public boolean isSmallerPositionThan(DocPositionInfo posInfo)
    {
        boolean ret = false;

        do
        {
            if (index < posInfo.index)
            {
                ret = true;
                break;
            }

            if (index == posInfo.index)
            {
                if ((posInfo.isTag() && isNotTag())
                        || (posInfo.isTag() && isTag() && (paraIndex < posInfo.paraIndex || (paraIndex == posInfo.paraIndex && elemIndex < posInfo.elemIndex))))
                {
                    ret = true;
                    break;
                }
            }

        } while (false);

        return ret;
    }

    /**
     * Percentages within 0.001 of each other count as equal at the same index, so 0.5000 and
     * 0.5008 are neither bigger nor smaller than each other.
     */
    public boolean isBiggerPercentThan(DocPositionInfo posInfo)
    {
        boolean ret = false;

        do
        {
            if (index > posInfo.index)
            {
                ret = true;
                break;
            }

            if (index == posInfo.index)
            {
                if ((percent - posInfo.percent) > DELTA_PERCENT)// for float's
                                                                // actual
                                                                // value is not
                                                                // accuracy
                {
                    ret = true;
                    break;
                }
            }

        } while (false);

        return ret;
    }

    public boolean isSmallerPercentThan(DocPositionInfo posInfo)
    {
        boolean ret = false;

        do
        {
            if (index < posInfo.index)
            {
                ret = true;
                break;
            }

            if (index == posInfo.index)
            {
                if ((posInfo.percent - percent) > DELTA_PERCENT)
                {
                    ret = true;
                    break;
                }
            }

        } while (false);

        return ret;
    }
}
